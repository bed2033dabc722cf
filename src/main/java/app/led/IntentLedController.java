/*
 * Maps the four status calls to LED broadcasts: normal and warning both turn green and red off,
 * alert turns red on, and error turns green on. Every broadcast goes through the attached context,
 * so attach must run first.
 */
package app.led;

import android.content.Intent;

public final class IntentLedController extends PttpUpdateController {
    @Override
    public void showNormal() {
        this.broadcastLed(1);
    }

    @Override
    public void showWarning() {
        this.broadcastLed(1);
    }

    @Override
    public void showError() {
        this.broadcastLed(3);
    }

    @Override
    public void showAlert() {
        this.broadcastLed(2);
    }

    /**
     * Mode 1 sends two broadcasts from the same Intent, changing only its action between them; a
     * nonzero mode other than 1 to 3 sends nothing.
     */
    public final void broadcastLed(int displayMode) {
        Intent i = new Intent();
        // 0 stands for a missing mode
        if (displayMode == 0) {
            // throw null raises a NullPointerException, so mode 0 never reaches the switch.
            throw null;
        }
        switch (displayMode) {
            case 3:
                i.setAction("com.dfl.greenled.on");
                this.requireContext().sendBroadcast(i);
                break;
            case 2:
                i.setAction("com.dfl.redled.on");
                this.requireContext().sendBroadcast(i);
                return;
            case 1:
                i.setAction("com.dfl.greenled.off");
                this.requireContext().sendBroadcast(i);
                i.setAction("com.dfl.redled.off");
                this.requireContext().sendBroadcast(i);
                break;
        }
    }
}
