package app.click;

import com.dornefen.ptt.PTTAutoStartReceiver;

/**
 * Listener for autoStart broadcasts.
 */
public interface AutoStartListener {
    /**
     * Notifies a new autoStart event.
     *
     * @param receiver autoStart receiver.
     */
    void onAutoStart(PTTAutoStartReceiver receiver);
}
