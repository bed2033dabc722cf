package com.dornefen.ptt.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.dornefen.ptt.Session;
import com.dornefen.widget.SwitchSetting;
import com.tigoptt.ptt.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Behind a valid licence (PttLicense holds a licence object), auto answer switched on turns
 * incoming-call announcing off (settings 1 and 3 exclude each other), and the voice recording row
 * stays hidden while the licence grants no voice recording.
 */
@RunWith(RobolectricTestRunner.class)
public class CallSettingsTest {
    private final Session s = new Session();

    @After
    public void end() {
        s.end();
    }

    @Test
    public void autoAnswerTurnsIncomingCallOff() throws Exception {
        Screens.licensed();
        s.signIn("alice", "secret");
        Screens.open(s, R.id.callsButton);
        SwitchSetting incoming = (SwitchSetting) Screens.row(s, R.id.incomingCallButton);
        SwitchSetting autoAnswer = (SwitchSetting) Screens.row(s, R.id.autoAnswerButton);
        if (!incoming.getChecked()) incoming.getViewCheckBox().performClick();
        if (autoAnswer.getChecked()) autoAnswer.getViewCheckBox().performClick();
        Session.waitUntil(() -> s.lib().getSettings().getBool(3) && !s.lib().getSettings().getBool(1));

        autoAnswer.getViewCheckBox().performClick();
        Session.waitUntil(() -> s.lib().getSettings().getBool(1) && !s.lib().getSettings().getBool(3)
                && !Screens.prefs(s).getBoolean("ISB", true));
        assertFalse(incoming.getChecked());
        assertEquals(View.GONE, Screens.row(s, R.id.voiceRecordingButton).getVisibility());
    }
}
