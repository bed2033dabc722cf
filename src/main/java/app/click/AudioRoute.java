package app.click;

import com.dornefen.ptt.PttButtonController;

/**
 * Holds the one PTT button controller of the process (the single-press latch must survive from one
 * press to the next, whichever receiver sees it) and whether the last PTT press came over Bluetooth.
 */
public final class AudioRoute {
    public static final AudioRoute INSTANCE = new AudioRoute();

    public static final PttButtonController controller = new PttButtonController();

    public static volatile boolean bluetooth = false;

    public static PttButtonController getController() {
        return controller;
    }

    public static void setBluetooth(boolean fromBluetooth) {
        bluetooth = fromBluetooth;
    }
}
