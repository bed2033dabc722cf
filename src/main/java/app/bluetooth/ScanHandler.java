/*
 * An Rx consumer with three roles selected by kind: 0 handles a scan result, 1 handles a
 * connection-state change, and any other kind logs a read error. A scan result that matches by
 * device class or name connects only if no connection is under way. State changes go to the
 * repository; a disconnect also drops the notification subscription and clears connecting, so a
 * later scan result can connect again.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;

import app.attachment.FileLogger;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.scan.ScanResult;

import io.reactivex.functions.Consumer;

public final class ScanHandler implements Consumer {
    public final int kind;
    public final BtManager owner;

    public ScanHandler(BtManager owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void accept(Object object) throws InterruptedException {
        switch (kind) {
            case 0: {
                BtManager owner = this.owner;
                BluetoothDevice device = ((ScanResult) object).getBleDevice().getBluetoothDevice();
                if (owner.matchesDeviceClass(device) || owner.matchesName(device)) {
                    FileLogger.info(owner.tag, "scan result: " + ((ScanResult) object).getBleDevice().getName());
                    // Blocks the calling thread for 500 ms before checking connecting.
                    Thread.sleep(500L);
                    if (!owner.connecting) {
                        RxBleDevice bleDevice = ((ScanResult) object).getBleDevice();
                        owner.connectDevice(bleDevice);
                        // Set after connectDevice returns, so any later matching result is ignored
                        // until a disconnect clears it.
                        owner.connecting = true;
                    }
                }
            } break;
            case 1: {
                BtManager owner = this.owner;
                RxBleConnection.RxBleConnectionState connectionState = (RxBleConnection.RxBleConnectionState) object;
                FileLogger.info(owner.tag, "bt le state: " + connectionState.name());
                // Ordinals 0 to 3 call, in order, onConnecting, onConnected, onDisconnected and
                // onNotConnected; other ordinals do nothing.
                int i = connectionState.ordinal();
                if (i != 0) {
                    if (i != 1) {
                        if (i != 2) {
                            if (i == 3) {
                                owner.repository.onNotConnected();
                            }
                        } else {
                            owner.repository.onDisconnected();
                            // Ends the notification stream of the lost connection.
                            if (owner.notifySub != null) {
                                if (!owner.notifySub.isDisposed()) {
                                    owner.notifySub.dispose();
                                }
                            }
                            owner.connecting = false;
                        }
                    } else {
                        owner.repository.onConnected();
                    }
                } else {
                    owner.repository.onConnecting();
                }
            } break;
            default: {
                BtManager owner = this.owner;
                FileLogger.error(owner.tag, "read error");
            } break;
        }
    }
}
