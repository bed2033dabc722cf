/*
 * Lets the user attach an image or a video and sends it through a ResultSink. A tap on the root
 * view opens a kind menu, or goes straight to the only allowed kind. The user then picks a gallery
 * item or captures with the camera into a cache file, reviews it on a confirm screen, and the file
 * is sent on a worker thread. The steps share state through public fields: the kind choice must
 * set mediaType, captureAction and filePath before the source menu uses them. The host activity
 * must forward onActivityResult and the two instance-state methods to this object. Sending is
 * bracketed on the default EventBus by a ProgressEvent(false) and then a ProgressEvent(true).
 */
package app.attachment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;

import com.cocosw.bottomsheet.BottomSheet;
import com.dornefen.ptt.ConfirmMediaMessageSendActivity;
import com.tigoptt.ptt.R;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class AttachmentController implements View.OnClickListener, DialogInterface.OnClickListener
        {

    public ResultSink resultSink;
    public Activity activity;
    public PermissionsManager source;
    public boolean allowImage;
    public boolean allowVideo;
    public String mediaType;
    /**
     * Cache file that receives the media: the camera writes here and a gallery pick is copied
     * here. A successful video transcode replaces it with the new file's path. While it is null,
     * onActivityResult ignores every result.
     */
    public String filePath;
    /**
     * Passed unchanged as the contentId argument of sendMedia.
     */
    public String targetId;

    /**
     * Content URI of the media shown on the confirm screen. For the camera it is the FileProvider
     * URI of filePath, set before launch; for the gallery it is the picked URI, which
     * FileCopyThread also uses as its copy source.
     */
    public Uri captureUri;
    /**
     * MediaStore capture action for the chosen kind. After confirmation it alone decides whether
     * the file goes through video transcoding.
     */
    public String captureAction;

    /**
     * Worker created anew for each confirmed send; it is not saved with the instance state.
     */
    public Thread transcodeThread = null;
    /** Where the file awaiting confirmation came from: 6 gallery, 8 camera. */
    public int sourceRequest;

    /**
     * Registers itself as the click listener of ctlRoot, so a tap on that view is what starts the
     * whole flow.
     */
    public AttachmentController(PermissionsManager source, Activity activity, View ctlRoot, boolean allowImage, boolean allowVideo, ResultSink resultSink) {
        this.source = source;
        this.activity = activity;
        this.allowImage = allowImage;
        this.allowVideo = allowVideo;
        this.resultSink = resultSink;

        ctlRoot.setOnClickListener(this);
    }

    public interface ResultSink {
        void sendMedia(String path, String contentId, String thumbnailPath, String thumbnailType);
    }

    /**
     * A picked (6) or captured (8) file goes to the confirm screen (7) first. Once confirmed it is
     * sent on a worker thread: a gallery pick is first copied into filePath, a video is transcoded
     * (VideoTranscodeThread sends it with its thumbnail), an image is sent as it is, without one. A
     * cancelled or failed pick, and a cancelled confirmation, send nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Rejects cancelled results, foreign request codes, and results arriving before a kind was
        // chosen. For example, a confirm screen (7) closed with RESULT_CANCELED sends nothing.
        if (resultCode != Activity.RESULT_OK || requestCode < 6 || requestCode > 8 || filePath == null) {
            return;
        }
        // Only a gallery result brings a new URI; a camera result (8) keeps the FileProvider URI
        // stored before the capture started.
        if (requestCode == 6) {
            if (data == null || data.getData() == null) {
                return;
            }
            captureUri = data.getData();
        }
        // Results 6 and 8 are routed to the confirm screen, which returns as request 7.
        // sourceRequest remembers where the file came from, so the later send knows whether a copy
        // is needed.
        if (requestCode != 7) {
            sourceRequest = requestCode;
            Intent confirm = new Intent(activity, ConfirmMediaMessageSendActivity.class);
            confirm.putExtra("uri", captureUri.toString());
            activity.startActivityForResult(confirm, 7);
            return;
        }
        // Copy and transcode call run() directly, not start(), so inside this one worker the copy
        // finishes before the file is transcoded or sent.
        transcodeThread = new Thread(() -> {
            if (sourceRequest == 6) {
                new FileCopyThread(this).run();
            }
            // Chooses the video path by captureAction, not by mediaType, so both fields must come
            // from the same kind choice.
            if (MediaStore.ACTION_VIDEO_CAPTURE.equals(captureAction)) {
                new VideoTranscodeThread(this).run();
            } else {
                EventBus.getDefault().post(new ProgressEvent(false));
                // Images are sent without a thumbnail: the path and the type are both empty
                // strings.
                resultSink.sendMedia(filePath, targetId, "", "");
                EventBus.getDefault().post(new ProgressEvent(true));
            }
        });
        transcodeThread.start();
    }

    /**
     * The flow leaves for other activities, so the host may be recreated before the result
     * arrives. These keys must match the ones read back in onRestoreInstanceState.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("mediaType", mediaType);
        outState.putString("captureAction", captureAction);
        outState.putString("filePath", filePath);
        outState.putParcelable("captureUri", captureUri);
        outState.putInt("sourceRequest", sourceRequest);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mediaType = savedInstanceState.getString("mediaType");
        captureAction = savedInstanceState.getString("captureAction");
        filePath = savedInstanceState.getString("filePath");
        captureUri = savedInstanceState.getParcelable("captureUri");
        sourceRequest = savedInstanceState.getInt("sourceRequest");
    }

    /**
     * Builds a grid sheet from the source menu with this object as its listener, so the gallery
     * and camera items land in onClick(DialogInterface, int).
     */
    public final void showSourceMenu() {
        BottomSheet sheet;

        BottomSheet.Builder builder = new BottomSheet.Builder(activity);
        builder.sheet(R.menu.menu_attachment_source);
        builder.grid();
        builder.listener(this);
        sheet = builder.build();
        sheet.show();
    }




    public final Context getAppContext() {
        return activity.getApplicationContext();
    }

    // Called when the user touches the button
    public void onClick(View view) {
        // Only when both kinds are allowed does the user see a kind menu; with neither allowed, a
        // tap does nothing.
        if(allowImage && allowVideo) {
            BottomSheet sheet;

            BottomSheet.Builder builder = new BottomSheet.Builder(activity);
            builder.sheet(R.menu.menu_attachment_kind);
            builder.grid();
            builder.listener(this);
            sheet = builder.build();
            sheet.show();
        } else if(allowImage) {
            // Reuses the menu handler with a null dialog, so a single-kind button sets the same
            // state as choosing that kind from the menu.
            onClick(null, R.id.attach_image);
        } else if(allowVideo) {
            onClick(null, R.id.attach_video);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // One handler serves both sheets: the kind items set up state, and the source items launch
        // the pick or the capture.
        switch(which) {
            case R.id.gallery:
                try {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType(mediaType);
                    activity.startActivityForResult(intent, 6);
                } catch (ActivityNotFoundException anf) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType(mediaType);
                    Intent picker = new Intent(Intent.ACTION_PICK);
                    picker.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaType);
                    Intent chooser = Intent.createChooser(intent, "");
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { picker });
                    activity.startActivityForResult(chooser, 6);
                }
                break;
            case R.id.camera:
                // Request camera permission first
                source.requestCameraPermission(new PermissionsManager.PermissionsCallback(){
                    @Override
                    public void onGranted() {
                        // Runs only after permission is granted; onDenied does nothing, so no
                        // result arrives.
                        Intent intent = new Intent(captureAction);
                        File photoFile = new File(filePath);

                        // The camera app writes into the private cache file through this
                        // FileProvider URI. The URI is kept in captureUri for the confirm screen.
                        captureUri = FileProvider.getUriForFile(activity.getBaseContext(), "com.tigoptt.ptt.fileprovider", photoFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        if(MediaStore.ACTION_VIDEO_CAPTURE.equals(captureAction)) {
                            // Video capture is limited to 60 seconds and 209715200 bytes.
                            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
                            intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 209715200L);
                        }
                        // If no activity resolves the capture intent, nothing is launched and the
                        // flow ends silently.
                        if(intent.resolveActivity(activity.getPackageManager()) != null) {
                            activity.startActivityForResult(intent, 8);
                        }
                    }
                    @Override
                    public void onDenied() {
                    }
                }, 0);
                break;
            case R.id.attach_image:
                // Each kind choice gets a fresh cache path with a matching extension before the
                // source menu opens.
                mediaType = "image/*";
                captureAction = MediaStore.ACTION_IMAGE_CAPTURE;
                filePath = MediaFileUtils.buildCachedPath(activity, ".jpg");
                showSourceMenu();
                break;
            case R.id.attach_video:
                mediaType = "video/*";
                captureAction = MediaStore.ACTION_VIDEO_CAPTURE;
                filePath = MediaFileUtils.buildCachedPath(activity, ".mp4");
                showSourceMenu();
                break;
        }
    }

    /**
     * Posted with false before a send starts and true after it ends.
     */
    public static class ProgressEvent {
        public boolean done = false;

        public ProgressEvent(boolean b) {
            this.done = b;
        }
    }

}
