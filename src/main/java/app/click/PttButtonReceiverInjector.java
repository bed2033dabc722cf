package app.click;

import com.dornefen.ptt.PttButtonReceiver;

/**
 * Injector of {@link PttButtonReceiver}; the application component implements it.
 */
public interface PttButtonReceiverInjector {
    void injectPttButtonReceiver(PttButtonReceiver receiver);
}
