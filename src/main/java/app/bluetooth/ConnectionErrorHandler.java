/*
 * An Rx consumer whose kind selects its role: kind 0 handles a BLE connection error, and any other
 * kind logs a successful read. For an error whose message contains "status 133", it disposes the
 * pending connection subscription and posts ReconnectTask(owner, 1) to the main looper; other
 * errors are only logged.
 */
package app.bluetooth;

import android.os.Handler;
import android.os.Looper;

import app.attachment.FileLogger;
import app.callbacks.ReconnectTask;

import io.reactivex.functions.Consumer;

import kotlin.text.StringsKt;

public final class ConnectionErrorHandler implements Consumer {
    public final int kind;
    public final BtManager owner;

    public ConnectionErrorHandler(BtManager owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void accept(Object object) {
        switch (kind) {
            case 0: {
                BtManager owner = this.owner;
                FileLogger.error(owner.tag, "bt le connection error: " + ((Throwable) object).getMessage());
                String err = ((Throwable) object).getMessage();
                // The match is case-sensitive, and a null message never triggers a reconnect.
                if (err != null && StringsKt.contains(err, "status 133", false/*ignoreCase*/)) {
                    // Does nothing when no subscription exists or it is already disposed.
                    if (owner.connectSub != null) {
                        if (!owner.connectSub.isDisposed()) {
                            owner.connectSub.dispose();
                        }
                    }
                    new Handler(Looper.getMainLooper()).post(new ReconnectTask(owner, 1));
                }
            } break;
            default: {
                BtManager owner = this.owner;
                FileLogger.info(owner.tag, "read success");
            } break;
        }
    }
}
