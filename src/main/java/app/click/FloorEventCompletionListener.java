/*
 * When playback of a floor event ends, the recorder shared through FloorState is reset and that
 * event is dropped from its list.
 */
package app.click;

import android.media.MediaPlayer;

import java.nio.Buffer;

/**
 * Clears the recorder's queued samples and removes the finished event when playback completes.
 */
public final class FloorEventCompletionListener implements MediaPlayer.OnCompletionListener {
   @Override
   public final void onCompletion(MediaPlayer mediaPlayer)
   {
       FloorState.Recorder recorder1 = state.recorder;
       recorder1.sampleQueue.clear();
       ((Buffer) recorder1.sampleBuffer).clear();
       recorder1.floorEvents.remove(event);
       return;
   }

    public FloorEventCompletionListener(FloorState state, FloorState.FloorEvent event) {
        this.state = state;
        this.event = event;
    }
        public final FloorState state;
        public final FloorState.FloorEvent event;
}
