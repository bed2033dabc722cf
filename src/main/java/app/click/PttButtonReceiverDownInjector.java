package app.click;

import com.dornefen.ptt.PttButtonReceiverDown;

/**
 * Injector of {@link PttButtonReceiverDown}; the application component implements it.
 */
public interface PttButtonReceiverDownInjector {
    void injectPttButtonReceiverDown(PttButtonReceiverDown receiver);
}
