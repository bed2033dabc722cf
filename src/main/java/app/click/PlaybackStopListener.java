/*
 * Completion callback for a received clip that asks the owner to stopIfCurrent for the call's id
 * rather than stopIfPlaying. Afterwards it drops the finished path from the call's unheard audio
 * through the native call handle.
 */
package app.click;

import android.media.MediaPlayer;

import com.dornefen.ptt.PttpCall;
import com.dornefen.ptt.PttpModuleJNI;

import kotlin.jvm.internal.Intrinsics;

public final class PlaybackStopListener implements MediaPlayer.OnCompletionListener {
    public final PttAudioPlayer owner;
    public final PttpCall call;
    public final String audioPath;

    public PlaybackStopListener(PttAudioPlayer owner, PttpCall call, String audioPath) {
        this.owner = owner;
        this.call = call;
        this.audioPath = audioPath;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        PttAudioPlayer t = owner;
        PttpCall call = this.call;
        String audioPath = this.audioPath;
        Intrinsics.checkNotNullParameter(t, "this$0");
        Intrinsics.checkNotNullParameter(call, "$call");
        String callId = call.getId();
        Intrinsics.checkNotNullExpressionValue(callId, "call.id");
        t.stopIfCurrent(callId);
        // Runs after the owner update and uses the path captured at construction.
        PttpModuleJNI.PttpCall_removeUnheardAudio(call.nativePtr, call, audioPath);
    }
}
