/*
 * A delayed retry for headset SCO audio: it calls startSco only if scoPending is still set when it
 * runs, so a retry queued before the request was cleared does nothing.
 */
package app.bluetooth;

import app.attachment.FileLogger;

public final class RetryAudioConnect implements Runnable {
    public final ScoAudioReceiver owner;

    public RetryAudioConnect(ScoAudioReceiver owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        ScoAudioReceiver owner = this.owner;
        FileLogger.info("HeadsetAudio", "retry connect audio");
        if (owner.scoPending) {
            owner.startSco();
        }
    }
}
