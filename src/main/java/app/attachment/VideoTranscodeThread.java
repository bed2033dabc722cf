/*
 * Transcodes owner.filePath into a new cache .mp4 on a worker thread that it joins, then sends the
 * result through owner.resultSink with a JPEG thumbnail when one was produced. On success it
 * deletes the original and points owner.filePath at the new file; on failure it sends the
 * original. AttachmentController calls run() directly, so all of this blocks that caller's worker.
 * A ProgressEvent(false) and a ProgressEvent(true) bracket the whole job.
 */
package app.attachment;

import android.os.Build;

import java.io.File;

import app.click.VideoTranscoder;

import app.ui.MessageActionCallback;

import org.greenrobot.eventbus.EventBus;

public class VideoTranscodeThread extends Thread {

    public final AttachmentController owner;

    public VideoTranscodeThread(AttachmentController owner) {
        this.owner = owner;
    }

    public void run() {
        EventBus.getDefault().post(new AttachmentController.ProgressEvent(false));

        boolean transcoded = false;

        FileLogger.info("AttachmentHelper", "Compressing video at: " + owner.filePath);

        // Each call gets fresh paths. thumbpath is given to the encoder as outputPath and is
        // checked afterwards for the thumbnail.
        String thumbpath = MediaFileUtils.buildCachedPath(owner.activity, ".jpg");
        String dstpath = MediaFileUtils.buildCachedPath(owner.activity, ".mp4");
        String srcpath = owner.filePath;

        // Below API 18 no transcode is tried: transcoded stays false and the original is sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            final VideoTranscoder encoder = new VideoTranscoder();
            encoder.outputPath = thumbpath;
            encoder.maxWidth = 0;
            encoder.maxHeight = 0;
            // A one-element array lets the worker hand its result back. It is read only after
            // join().
            final boolean[] result = {false};

            try {
                Thread encodingWorker = new app.click.VideoTranscodeThread(encoder, result, srcpath, dstpath);
                encodingWorker.start();
                encodingWorker.join();
            } catch (InterruptedException e) {
                FileLogger.error("PttVideoTranscoder", "Encoding was interrupted : " + e.getMessage());
            }

            transcoded = result[0];
        }

        if (transcoded) {
            // The original is deleted before filePath is switched, so only the transcoded file
            // remains.
            MediaFileUtils.deleteFileQuietly(srcpath);// delete original video
            srcpath = dstpath;
            owner.filePath = srcpath;
            FileLogger.info("AttachmentHelper", "Successful transcoding of video to: " + srcpath);
        } else {
            //error, send original video
            FileLogger.warn("AttachmentHelper", "Failed to transcode. Sending original video at: " + srcpath);
        }

        String mediaModeMime = "";
        // Without a thumbnail file, both the thumbnail path and its type are sent as empty
        // strings.
        if (new File(thumbpath).exists()) {
            MediaFileUtils.scanFile(owner.activity, thumbpath);
            mediaModeMime = "image/jpeg";
        } else {
            FileLogger.warn("AttachmentHelper", "Error generating video thumbnail at: " + thumbpath);
            thumbpath = "";
        }
        MediaFileUtils.scanFile(owner.activity, srcpath);
        ((MessageActionCallback) owner.resultSink).sendMedia(srcpath, owner.targetId, thumbpath, mediaModeMime);
        EventBus.getDefault().post(new AttachmentController.ProgressEvent(true));
    }

}
