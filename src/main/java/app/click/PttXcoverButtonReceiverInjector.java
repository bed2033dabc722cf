package app.click;

import com.dornefen.ptt.PttXcoverButtonReceiver;

/**
 * Injector of {@link PttXcoverButtonReceiver}; the application component implements it.
 */
public interface PttXcoverButtonReceiverInjector {
    void injectPttXcoverButtonReceiver(PttXcoverButtonReceiver receiver);
}
