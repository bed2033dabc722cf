package com.dornefen.ptt;

import static org.junit.Assert.assertTrue;

import android.media.AudioManager;
import android.view.View;

import app.ui.LoginFragment;

import com.google.android.material.tabs.TabLayout;
import com.tigoptt.ptt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenRoutingTest {
    private static View messagesTabMark(PTTActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.tabs_main);
        return tabs.getTabAt(2).getCustomView().findViewById(R.id.unread_indicator);
    }

    /**
     * Signed in (with the messages tab a provider switches on), a message from bob marks the
     * messages tab; losing the registration routes to the login screen, where Back leaves the app.
     */
    @Test
    public void theScreenFollowsMessagesAndTheConnection() throws Exception {
        Session s = new Session();
        s.app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        s.loginScreen();
        PttpSettings settings = s.lib().getSettings();
        settings.setBool(95, true); // the provider's contacts and messages tabs
        settings.setBool(96, true);
        settings.sync();
        Session.Other bob = new Session.Other("bob");
        s.signIn("alice", "secret");

        PttpUser alice = new PttpUser(PttpModuleJNI.new_PttpUser__SWIG_2("sip:alice"), true);
        long text = PttpModuleJNI.new_PttpTextMessage__SWIG_1(PttpUser.getCPtr(alice), alice, "hello");
        PttpIm im = new PttpIm(PttpModuleJNI.PttpIm_getInstance(pttp.getRef(bob.core)), false);
        PttpModuleJNI.PttpIm_send(im.cPtr, im, text, new PttpTextMessage(text, true));
        Session.waitUntil(() -> messagesTabMark(s.activity).getVisibility() == View.VISIBLE);

        new Session.Other("alice"); // the same user signs in elsewhere: the server drops this client
        Session.waitUntil(() -> s.activity.mCurrentFragment instanceof LoginFragment);

        s.activity.onBackPressed();
        assertTrue(s.activity.isFinishing());
        s.end();
    }
}
