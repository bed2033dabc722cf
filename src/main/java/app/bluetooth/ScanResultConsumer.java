/*
 * Handles one BLE scan result the same way as ScanHandler with kind 0. A device matching by class
 * or name is logged, and after a 500 ms pause it is connected only if owner.connecting is false.
 * connecting is then set so later results are skipped.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;

import app.attachment.FileLogger;

import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.scan.ScanResult;

import io.reactivex.functions.Consumer;

public final class ScanResultConsumer implements Consumer {
    public final BtManager owner;

    public ScanResultConsumer(BtManager owner) {
        this.owner = owner;
    }

    @Override
    public final void accept(Object object) throws InterruptedException {
        BtManager owner = this.owner;
        BluetoothDevice device = ((ScanResult) object).getBleDevice().getBluetoothDevice();
        if (owner.matchesDeviceClass(device) || owner.matchesName(device)) {
            FileLogger.info(owner.tag, "scan result: " + ((ScanResult) object).getBleDevice().getName());
            // Blocks the calling thread for 500 ms before checking connecting.
            Thread.sleep(500L);
            if (!owner.connecting) {
                RxBleDevice bleDevice = ((ScanResult) object).getBleDevice();
                owner.connectDevice(bleDevice);
                owner.connecting = true;
            }
        }
    }
}
