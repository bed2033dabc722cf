package app.click;

import com.dornefen.ptt.PttCyrusReceiver;

/**
 * Injector of {@link PttCyrusReceiver}; the application component implements it.
 */
public interface PttCyrusReceiverInjector {
    void injectPttCyrusReceiver(PttCyrusReceiver receiver);
}
