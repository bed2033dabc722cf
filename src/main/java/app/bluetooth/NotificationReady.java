/*
 * A pass-through step in the notification chain: it logs that notifications are ready and returns
 * its input unchanged.
 */
package app.bluetooth;

import app.attachment.FileLogger;

import io.reactivex.functions.Function;

public final class NotificationReady implements Function {
    public final BtManager owner;

    public NotificationReady(BtManager owner) {
        this.owner = owner;
    }

    @Override
    public final Object apply(Object object) {
        BtManager owner = this.owner;
        FileLogger.info(owner.tag, "bt le notification is ready");
        return object;
    }
}
