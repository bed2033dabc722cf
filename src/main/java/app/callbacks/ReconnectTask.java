package app.callbacks;

import app.attachment.FileLogger;
import app.bluetooth.BtManager;

/**
 * Posted on the main thread after a BLE link failed with GATT status 133 (its subscription is
 * already disposed): kind 1 scans again so the button is found and connected anew.
 */
public final class ReconnectTask implements Runnable {
    public final BtManager owner;
    public final int kind;

    public ReconnectTask(BtManager owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            FileLogger.info(owner.tag, "reconnect bt le");
            owner.connecting = false;
            owner.startScan(null);
        }
    }
}
