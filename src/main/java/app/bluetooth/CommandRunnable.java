/*
 * Runs on the main thread for one BLE notification packet and maps its first byte to push-to-talk,
 * channel and SOS actions. The held and latched flags in the shared PttState make each press act
 * once until a release byte arrives. Nothing happens unless classicManager.commandsEnabled and
 * autoConnect are both true.
 */
package app.bluetooth;

import app.attachment.FileLogger;

import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.PttSosButtonReceiver;

import org.greenrobot.eventbus.EventBus;

public final class CommandRunnable implements Runnable {
    public final BtManager owner;
    public final byte[] data;

    public CommandRunnable(BtManager owner, byte[] data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public final void run() {
        BtManager owner = this.owner;
        byte[] data = this.data;
        if (owner.classicManager.commandsEnabled) {
            // Only the first byte is read; an empty array would throw here.
            byte event = data[0];
            FileLogger.info(owner.tag, "action: " + event);
            PttState state = owner.client;
            if (state.autoConnect) {
                // Bytes 1, 4 and 49 request the floor only while pttHeld is false. For example, a
                // first 49 sets pttHeld; a second 49 falls into the release branch, where it does
                // nothing.
                if (event != 1 && event != 4 && event != 49 || state.pttHeld) {
                    /*UP*/
                    if (event == 0 || event == 48 && state.pttHeld) {
                        ((PTTService) state.callback).releaseFloor();
                        state.pttHeld = false;
                    }
                }
                /*DOWN*/
                else {
                    ((PTTService) state.callback).requestFloor();
                    state.pttHeld = true;
                }
                /*GROUP_UP*/
                if (event == 8 && !state.pttLatched) {
                    state.pttLatched = true;
                    PTTService service = (PTTService) state.callback;
                    service.previousChannel(service.knobStep);
                }
                /*GROUP_DOWN*/
                else if (event == 16 && !state.pttLatched) {
                    state.pttLatched = true;
                    PTTService service = (PTTService) state.callback;
                    service.nextChannel(service.knobStep);
                } else if (event == 0 && state.pttLatched) {
                    state.pttLatched = false;
                }
                /*SOS_DOWN*/
                if (event == 2 && !state.sosHeld) {
                    state.sosHeld = true;
                    EventBus.getDefault().post(new PttSosButtonReceiver.SosEvent());
                } else if (event == 0 && state.sosHeld) {
                    state.sosHeld = false;
                }
            }
        }
    }
}
