/*
 * Makes a hardware key the PTT key. After the set button, a camera key is pressed and released on
 * the activity. The screen then shows its code, and going back writes that code to the PTTButton
 * preference.
 */
package com.dornefen.ptt.settings;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.widget.TextView;

import com.dornefen.ptt.Session;
import com.tigoptt.ptt.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Set, then a key held and released, makes it the PTT key; leaving the screen stores it. */
@RunWith(RobolectricTestRunner.class)
public class DevicesSettingsTest {
    private final Session s = new Session();

    @After
    public void end() {
        s.end();
    }

    @Test
    public void capturedKeyBecomesThePttKey() throws Exception {
        s.signIn("alice", "secret");
        Screens.open(s, R.id.deviceButton);
        Screens.tap(s, R.id.PTTButtonSetButton);
        TextView info = (TextView) Screens.row(s, R.id.infoText);
        assertEquals("Press and hold the PTT button", info.getText().toString());
        // Down then up are dispatched, as for a key held and released; KEYCODE_CAMERA has the
        // value 27, which the label below shows.
        s.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        s.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA));
        assertEquals("PTT button is 27", ((TextView) Screens.row(s, R.id.PTTButtonText)).getText().toString());
        Screens.back(s);
        // The default 0 makes this fail if nothing was stored on leaving the screen.
        assertEquals(KeyEvent.KEYCODE_CAMERA, Screens.prefs(s).getInt("PTTButton", 0));
    }
}
