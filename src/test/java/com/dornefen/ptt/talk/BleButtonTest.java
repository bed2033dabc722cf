package com.dornefen.ptt.talk;

import app.bluetooth.BtRepository;
import app.bluetooth.DataHandler;

import com.dornefen.ptt.PTTService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A BLE PTT button's notifications. Robolectric has no BLE link, so the bytes enter where
 * RxAndroidBle hands a characteristic notification to the app: the BT manager's notification
 * consumer (DataHandler), as BtManager.connectDevice subscribes it.
 */
@RunWith(RobolectricTestRunner.class)
public class BleButtonTest extends CallWithBob {
    @Test
    public void bleButtonPressAndReleaseBytesTakeAndReleaseTheFloor() throws Exception {
        BtRepository engine = PTTService.engine;
        DataHandler notifications = new DataHandler(engine.manager, 1);
        notifications.accept(new byte[] {1}); // press
        taken();
        notifications.accept(new byte[] {0}); // release
        idle();
        notifications.accept(new byte[] {49}); // press ('1')
        taken();
        notifications.accept(new byte[] {48}); // release ('0')
        idle();
    }
}
