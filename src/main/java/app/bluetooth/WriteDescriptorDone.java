/*
 * The completion action for the descriptor write started in NotificationSetup; it only logs, and
 * failures go to a separate error callback.
 */
package app.bluetooth;

import app.attachment.FileLogger;

import io.reactivex.functions.Action;

public final class WriteDescriptorDone implements Action {
    public final BtManager owner;

    public WriteDescriptorDone(BtManager owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        BtManager owner = this.owner;
        FileLogger.info(owner.tag, "write descriptor bt le finished");
    }
}
