/*
 * Completion callback that calls cancelPending on the owning PttAudioPlayer when a MediaPlayer
 * finishes its clip.
 */
package app.click;

import android.media.MediaPlayer;

import kotlin.jvm.internal.Intrinsics;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final PttAudioPlayer owner;

    public PlaybackCompletionListener(PttAudioPlayer owner) {
        this.owner = owner;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        PttAudioPlayer t = owner;
        // Fails fast if the owner is null.
        Intrinsics.checkNotNullParameter(t, "this$0");
        t.cancelPending();
    }
}
