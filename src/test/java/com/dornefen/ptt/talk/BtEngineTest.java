package com.dornefen.ptt.talk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.Session;
import com.tigoptt.ptt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Bluetooth status icon of the toolbar starts and stops the accessory engine. */
@RunWith(RobolectricTestRunner.class)
public class BtEngineTest extends CallWithBob {
    private View statusIcon() throws InterruptedException {
        s.activity.invalidateOptionsMenu();
        Session.settle();
        Menu menu = shadowOf(s.activity).getOptionsMenu();
        return menu.findItem(R.id.option_bluetooth).getActionView();
    }

    @Test
    public void theBluetoothIconTogglesTheEngine() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 1);
        taken();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        statusIcon().performClick(); // no accessory linked: the engine starts scanning
        Session.settle();
        assertTrue(PTTService.engine.isScanning());
        // an accessory links up (the state the BLE link posts); the icon now stops the engine
        PTTService.engine.onConnected();
        Session.settle();
        statusIcon().performClick();
        idle();
        assertFalse(PTTService.engine.isScanning());
    }
}
