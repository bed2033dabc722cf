package u;

import app.attachment.FileLogger;
import app.click.PttAudioManager;

/**
 * Told by IncomingCallNotifier once no incoming-call notification is left. One shared instance,
 * created on first use.
 */
public final class CallAudioController {
    public static CallAudioController instance;

    /** With no call left to answer, the recorded-audio player is reset so it does not play into the next call. */
    public void onCallsCleared(PttAudioManager audioManager) {
        FileLogger.debug("CallAudioController", "incoming calls cleared");
        if (audioManager != null) {
            audioManager.releaseRecorder();
        }
    }
}
