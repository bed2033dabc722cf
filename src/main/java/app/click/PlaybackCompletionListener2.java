package app.click;

import android.media.MediaPlayer;

import java.nio.Buffer;

/**
 * Clears the recorder's queued samples and removes the finished event when playback completes.
 */
public final class PlaybackCompletionListener2 implements MediaPlayer.OnCompletionListener {
   @Override
   public final void onCompletion(MediaPlayer mediaPlayer)
   {
       FloorState.Recorder recorder1 = recorderHolder.recorder;
       recorder1.sampleQueue.clear();
       ((Buffer) recorder1.sampleBuffer).clear();
       recorder1.floorEvents.remove(player);
       return;
   }

    public PlaybackCompletionListener2(FloorState state, FloorState.FloorEvent event) {
        this.recorderHolder = state;
        this.player = event;
    }
        public final FloorState recorderHolder;
        public final FloorState.FloorEvent player;
}
