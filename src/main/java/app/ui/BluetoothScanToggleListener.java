/*
 * Starts or stops the push-to-talk engine on click, based on the flag captured at construction. A
 * listener built with enabled true stops the shared service's engine, and one built with false
 * starts it. Each branch logs the user's choice.
 */
package app.ui;

import android.view.View;

import app.attachment.FileLogger;
import app.bluetooth.ConnectionState;
import com.dornefen.ptt.PTTService;

public final class BluetoothScanToggleListener implements View.OnClickListener {
    /**
     * This is the scan state when the listener was created, not a live reading, so the view needs
     * a fresh listener after each toggle for the next click to reverse the action.
     */
    public final boolean enabled;

    @Override
    public final void onClick(View view) {
        boolean enabled = this.enabled;
        ConnectionState connectionState = PTTFragment.connectionState;
        if (enabled) {
            PTTService.instance.stopEngine();
            FileLogger.info("PTTFragment", "User disabled bluetooth scan");
        } else {
            PTTService.instance.startEngine();
            FileLogger.info("PTTFragment", "User enabled bluetooth scan");
        }
    }

    public BluetoothScanToggleListener(boolean enabled) {
        this.enabled = enabled;
    }
}
