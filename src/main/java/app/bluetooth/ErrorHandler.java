/*
 * An Rx error consumer. Kind 0 treats the error as a scan failure: it stops the scan and reports
 * not-connected to the repository. Any other kind only logs a state error.
 */
package app.bluetooth;

import app.attachment.FileLogger;

import io.reactivex.functions.Consumer;

public final class ErrorHandler implements Consumer {
    public final int kind;
    public final BtManager owner;

    public ErrorHandler(BtManager owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void accept(Object object) {
        switch (kind) {
            case 0: {
                BtManager owner = this.owner;
                FileLogger.error(owner.tag, "scan error: " + (object != null ? ((Throwable) object).getMessage() : null));
                // The scan is stopped before not-connected is reported.
                owner.stopScan(true);
                owner.repository.onNotConnected();
            } break;
            default: {
                BtManager owner = this.owner;
                FileLogger.error(owner.tag, "state error: " + (object != null ? ((Throwable) object).getMessage() : null));
            } break;
        }
    }
}
