/*
 * Turns the platform Bluetooth adapter off through Robolectric's shadow before sign-in and opens
 * the accessories screen. It checks the status line and the switch title, then taps the switch and
 * waits until the adapter reports enabled.
 */
package com.dornefen.ptt.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.widget.TextView;

import com.dornefen.ptt.Session;
import com.dornefen.widget.SwitchSetting;
import com.tigoptt.ptt.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The accessories screen tells the adapter is off, and its switch turns the adapter on. */
@RunWith(RobolectricTestRunner.class)
public class AccessoriesSettingsTest {
    private final Session s = new Session();

    @After
    public void end() {
        s.end();
    }

    @Test
    public void enableSwitchTurnsTheAdapterOn() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is switched off before the screen opens, so the status line reads disabled
        // and the tap has something to turn on.
        shadowOf(adapter).setEnabled(false);
        s.signIn("alice", "secret");
        Screens.open(s, R.id.accessoriesButton);
        assertEquals("Bluetooth headset: disabled",
                ((TextView) Screens.row(s, R.id.textViewBluetoothTitle)).getText().toString());
        SwitchSetting enable = (SwitchSetting) Screens.row(s, R.id.buttonEnableBluetooth);
        assertEquals("Bluetooth", Screens.title(enable));
        enable.getViewCheckBox().performClick();
        // The adapter may be enabled after the click returns, so isEnabled is polled instead of
        // asserted at once.
        Session.waitUntil(adapter::isEnabled);
    }
}
