package app.click;

import com.dornefen.ptt.PttButtonReceiverUp;

/**
 * Injector of {@link PttButtonReceiverUp}; the application component implements it.
 */
public interface PttButtonReceiverUpInjector {
    void injectPttButtonReceiverUp(PttButtonReceiverUp receiver);
}
