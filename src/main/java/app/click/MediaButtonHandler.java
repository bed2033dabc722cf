/*
 * Declares one injection hook that takes a MediaButtonReceiver to fill.
 */
package app.click;

import com.dornefen.ptt.MediaButtonReceiver;

public interface MediaButtonHandler {
    void injectMediaButtonReceiver(MediaButtonReceiver mediaButtonReceiver);
}
