/*
 * Drives a signed-in session with bob through the attach flow. An image picked from the gallery is
 * first cancelled, once with the cancel button and once with Back, and is sent only after the
 * confirm screen's send button returns RESULT_OK. A video then goes the same way with a thumbnail
 * frame. pickFromGallery walks the attach sheet and the gallery pick and hands back the confirm
 * intent. Each step builds the confirm activity from that intent and passes its result code to the
 * chat activity, and that result is what causes or prevents a send. Delivery is checked in the
 * message list bob's core holds for alice.
 */
package com.dornefen.ptt;

import static com.dornefen.ptt.Session.settle;
import static com.dornefen.ptt.Session.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;

import app.ui.MessagesViewerFragment;

import com.tigoptt.ptt.R;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** A picked image or video goes to the confirm screen and is sent only from there. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmMediaTest {
    /**
     * Content URIs served by the shadow content resolver; the confirm intent must carry each one
     * back as its "uri" extra, which pickFromGallery asserts.
     */
    private static final Uri PICKED = Uri.parse("content://media/external/images/media/7");
    private static final Uri CLIP = Uri.parse("content://media/external/video/media/8");

    @Test
    public void aPickedImageOrVideoIsSentToBobOnlyWhenConfirmed() throws Exception {
        Session s = new Session();
        Session.Other bob = Chats.signInWithBob(s);
        for (int key : new int[] { 61, 81 }) s.lib().getSettings().setBool(key, true); // videos too
        MessagesViewerFragment viewer = Chats.openConversation(s, bob, "send me the picture");
        // The gallery's content provider.
        shadowOf(s.app.getContentResolver()).registerInputStreamSupplier(PICKED,
                () -> new ByteArrayInputStream(new byte[] { (byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9 }));

        // Picking alone sends nothing; the intent returned here is what each confirm screen below
        // is built from.
        Intent confirm = pickFromGallery(s, viewer, R.id.attach_image, PICKED);
        ConfirmMediaMessageSendActivity screen = Robolectric.buildActivity(ConfirmMediaMessageSendActivity.class, confirm).setup().get();
        // Cancel only finishes the confirm screen; the two activities are built independently, so
        // its result code is handed to the chat activity explicitly.
        screen.findViewById(R.id.cancelMediaMessageButton).performClick();
        assertTrue(screen.isFinishing());
        shadowOf(s.activity).receiveResult(confirm, shadowOf(screen).getResultCode(), null);
        settle();
        // With a cancelled result and no data, bob must not have received anything.
        assertFalse(bob.saw(PttpMessageReceivedEvent.class));

        screen = Robolectric.buildActivity(ConfirmMediaMessageSendActivity.class, confirm).setup().get();
        // Back must be consumed by the screen and leave RESULT_CANCELED; this result is never
        // relayed, so the send below needs a fresh pick.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());

        confirm = pickFromGallery(s, viewer, R.id.attach_image, PICKED);
        screen = Robolectric.buildActivity(ConfirmMediaMessageSendActivity.class, confirm).setup().get();
        screen.findViewById(R.id.sendMediaMessageButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Only this relayed RESULT_OK leads to the send, and waitUntil polls until bob's core
        // reports a received message.
        shadowOf(s.activity).receiveResult(confirm, Activity.RESULT_OK, null);
        waitUntil(() -> bob.saw(PttpMessageReceivedEvent.class));
        PttpMessageList atBob = bob.core.getIm().getUserMessages("sip:alice");
        // The last entry in bob's list for alice is the newest message; it is rewrapped as a media
        // message from its native pointer to read the MIME type.
        PttpMediaMessage image = new PttpMediaMessage(PttpMessage.getCPtr((PttpMessage) atBob.get(atBob.size() - 1)), false);
        assertEquals("image/jpeg", image.getMimeType());

        // A video goes with a thumbnail of its first frame, and reaches bob as a video.
        shadowOf(s.app.getContentResolver()).registerInputStreamSupplier(CLIP, () -> new ByteArrayInputStream(new byte[] { 0, 0, 0, 24 }));
        confirm = pickFromGallery(s, viewer, R.id.attach_video, CLIP);
        // The frame is registered for the file path the attachment helper holds after the pick and
        // before send, so the thumbnail taken when sending is a 4x4 bitmap.
        ShadowMediaMetadataRetriever.addFrame(viewer.attachmentHelper.filePath, 1, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        Robolectric.buildActivity(ConfirmMediaMessageSendActivity.class, confirm).setup().get().findViewById(R.id.sendMediaMessageButton).performClick();
        // Cleared so the wait below is satisfied by the video's event, not the image's earlier
        // one.
        bob.events.clear();
        shadowOf(s.activity).receiveResult(confirm, Activity.RESULT_OK, null);
        waitUntil(() -> bob.saw(PttpMessageReceivedEvent.class));
        atBob = bob.core.getIm().getUserMessages("sip:alice");
        PttpMediaMessage video = new PttpMediaMessage(PttpMessage.getCPtr((PttpMessage) atBob.get(atBob.size() - 1)), false);
        assertEquals("video/mp4", video.getMimeType());
        // The thumbnail file must exist with content; a missing file or zero length fails here.
        assertTrue(new File(video.localThumbnailUrl()).length() > 0);
        s.end();
    }

    /** Attach, the kind, gallery, a file picked there: returns the confirm screen's intent that follows. */
    private static Intent pickFromGallery(Session s, MessagesViewerFragment viewer, int kind, Uri picked) throws Exception {
        viewer.attachButton.performClick();
        // Each settle lets the tap's work run before the next sheet item is looked up.
        settle();
        Chats.tapSheetItem(kind);
        settle();
        Chats.tapSheetItem(R.id.gallery);
        settle();
        // The gallery is expected as an ACTION_PICK from the chat activity; its result is answered
        // with the picked URI as data.
        Intent pick = shadowOf(s.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(s.activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        settle();
        // Returning from the gallery must start the confirm screen rather than send directly.
        Intent confirm = shadowOf(s.activity).getNextStartedActivity();
        assertEquals(ConfirmMediaMessageSendActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals(picked.toString(), confirm.getStringExtra("uri"));
        return confirm;
    }
}
