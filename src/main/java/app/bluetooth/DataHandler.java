/*
 * An Rx consumer whose kind selects its role: kind 0 logs an error from the data stream. Any other
 * kind treats the item as a byte-array packet and posts a CommandRunnable for it to the main
 * looper, so packet handling and its PttState flags all run on one thread.
 */
package app.bluetooth;

import android.os.Handler;
import android.os.Looper;

import app.attachment.FileLogger;

import io.reactivex.functions.Consumer;

public final class DataHandler implements Consumer {
    public final int kind;
    public final BtManager owner;

    public DataHandler(BtManager owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void accept(Object object) {
        switch (kind) {
            case 0: {
                BtManager owner = this.owner;
                // Accepts a null error and logs "null".
                FileLogger.error(owner.tag, "unHandler error: " + (object == null ? null : ((Throwable) object).getMessage()));
            } break;
            default: {
                BtManager owner = this.owner;
                new Handler(Looper.getMainLooper()).post(new CommandRunnable(owner, (byte[]) object));
            } break;
        }
    }
}
