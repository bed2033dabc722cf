package com.dornefen.ptt;

import static com.dornefen.ptt.Session.settle;
import static com.dornefen.ptt.Session.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import app.attachment.PttFiles;
import app.ui.MessagesViewerFragment;

import com.tigoptt.ptt.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** An open conversation with bob. */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest {

    @Test
    public void rowsShowWhatBobSentAndAFailedMessageIsResentOnATap() throws Exception {
        Session s = new Session();
        Session.Other bob = Chats.signInWithBob(s);
        MessagesViewerFragment viewer = Chats.openConversation(s, bob, "first");
        ListView rows = viewer.messagesList;

        // A new message joins the open conversation as a row of its own.
        Chats.sendText(bob.core, "sip:alice", "second");
        waitUntil(() -> rows.getAdapter().getCount() == 2);
        assertEquals("first", Chats.text(Chats.row(rows, 0), R.id.text));
        assertEquals("second", Chats.text(Chats.row(rows, 1), R.id.text));

        // An image: the images filter shows it alone.
        File picture = new File(s.app.getCacheDir(), "bob.jpg");
        Files.write(picture.toPath(), new byte[] { (byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9 });
        PttpUser to = new PttpUser("sip:alice", "alice");
        bob.core.getIm().send(new PttpMediaMessage(PttpModuleJNI.new_PttpMediaMessage__SWIG_0(PttpUser.getCPtr(to), to,
                picture.getPath(), "", "", ""), true));
        waitUntil(() -> rows.getAdapter().getCount() == 3);
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.filter_images));
        waitUntil(() -> viewer.messageAdapter.getCount() == 1);
        // A tap on the filter icon (it only opens the submenu) leaves the images filter on.
        shadowOf(s.activity).clickMenuItem(R.id.option_filter);
        settle();
        assertEquals(1, viewer.messageAdapter.getCount());
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.filter_all));
        waitUntil(() -> viewer.messageAdapter.getCount() == 3);

        // A video with its thumbnail: a tap fetches it into the videos folder (the row keeps its
        // message after the list's copy is gone), the next tap opens it.
        File video = new File(s.app.getCacheDir(), "bob.mp4");
        Files.write(video.toPath(), new byte[] { 0, 0, 0, 24 });
        bob.core.getIm().send(new PttpMediaMessage(PttpModuleJNI.new_PttpMediaMessage__SWIG_0(PttpUser.getCPtr(to), to,
                video.getPath(), "", picture.getPath(), "image/jpeg"), true));
        waitUntil(() -> rows.getAdapter().getCount() == 4);
        android.view.View clip = Chats.row(rows, 3).findViewById(R.id.image);
        System.gc();
        System.runFinalization();
        clip.performClick();
        File fetched = new File(PttFiles.getVideosDirPath(s.app), "bob.mp4");
        waitUntil(fetched::isFile);
        Chats.row(rows, 3).findViewById(R.id.image).performClick();
        Intent open = shadowOf(s.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("video/mp4", open.getType());

        // A group advert names the group.
        bob.core.getIm().send(new PttpGroupAdvert(to, new PttpGroup(PttpModuleJNI.new_PttpGroup__SWIG_1("sip:crew", "Crew"), true)));
        waitUntil(() -> rows.getAdapter().getCount() == 5);
        assertEquals("Crew", Chats.text(Chats.row(rows, 4), R.id.text));

        // bob is away: alice's message fails; once he is back a tap sends it again.
        PttpSipService sip = bob.core.getSipService();
        PttpModuleJNI.PttpSipService_disconnect(sip.swigCPtr, sip);
        settle();
        viewer.sendText.setText("are you there");
        viewer.sendButton.performClick();
        waitUntil(() -> rows.getAdapter().getCount() == 6
                && s.app.getString(R.string.MessagesViewer_TapToResend).equals(Chats.text(Chats.row(rows, 5), R.id.date)));
        PttpModuleJNI.PttpSipService_connect(sip.swigCPtr, sip, 1);
        settle();
        Chats.row(rows, 5).performClick();
        waitUntil(() -> bob.saw(PttpMessageReceivedEvent.class));

        // A call-back request: its button calls bob (and shows the call screen).
        Chats.sendCallbackRequest(bob.core, "sip:alice");
        waitUntil(() -> rows.getAdapter().getCount() == 7);
        Chats.row(rows, 6).findViewById(R.id.call_button).performClick();
        waitUntil(() -> bob.saw(PttpCallIncomingEvent.class));

        s.end();
    }
}
