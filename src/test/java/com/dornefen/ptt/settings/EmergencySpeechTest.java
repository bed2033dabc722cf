package com.dornefen.ptt.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import com.dornefen.ptt.PttpSettings;
import com.dornefen.ptt.Session;
import com.mikepenz.materialdrawer.Drawer;
import com.tigoptt.ptt.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Choosing emergency in the drawer announces "emergency mode enabled" where the provider enables it. */
@RunWith(RobolectricTestRunner.class)
public class EmergencySpeechTest {
    private final Session s = new Session();

    @After
    public void end() {
        s.end();
    }

    @Test
    public void emergencyIsAnnounced() throws Exception {
        s.loginScreen();
        // The provider's features: presence (72, 27), emergency (100), its announcement (113).
        PttpSettings provider = s.lib().getSettings();
        for (int key : new int[] {72, 27, 100, 113}) provider.setBool(key, true);
        provider.sync();
        s.signIn("alice", "secret");
        // The status group opens, then its emergency item is tapped.
        Drawer drawer = s.activity.mDrawerController.drawerHolder;
        drawer.openDrawer();
        drawer.getExpandableExtension().expand(drawer.getAdapter().getPosition(1L));
        Screens.drawer(s, 10);
        Session.waitUntil(() -> s.lib().textToSpeech != null);
        // The speech engine answers that it is ready.
        TextToSpeech tts = s.lib().textToSpeech;
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(s.app.getString(R.string.ttsEmergencyModeEnabled), shadowOf(tts).getLastSpokenText());
    }
}
