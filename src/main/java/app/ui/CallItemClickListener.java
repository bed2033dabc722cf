/*
 * Handles a tap on a call row by toggling replay of that call's last audio. If the adapter's
 * player is in playback state 2 with this call's id as its current audio, the tap stops it.
 * Otherwise, while holding the audio manager's monitor, it does nothing if audio is playing, the
 * user is talking or a call is pending. Failing those checks, it starts the call's last audio
 * unless stopIfCurrent reports it stopped something.
 */
package app.ui;

import android.view.View;

import app.click.PttAudioManager;
import app.click.PttAudioPlayer;

import com.dornefen.ptt.PttpCall;

import kotlin.jvm.internal.Intrinsics;

public final class CallItemClickListener implements View.OnClickListener
{
  public final CallListAdapter host;
  public final PttpCall call;

  public CallItemClickListener(CallListAdapter host, PttpCall call)
  {
	this.host = host;
	this.call = call;
  }

  @Override
  public final void onClick(final View v)
  {
	String callId = call.getId();
	PttAudioPlayer player = host.audioPlayer.audioRecord;
	// Outside state 2 the id is Integer 0, which never equals a String call id, so the else branch
	// runs.
	Object playerId = (player.playbackState == 2) ? player.currentAudioId : Integer.valueOf(0);
	if (callId.equals(playerId))
	{
	  PttAudioManager intercom = host.audioPlayer;
	  // getClass on a null reference throws, so these calls act as null checks.
	  intercom.getClass();

	  PttAudioPlayer audio = intercom.audioRecord;
	  audio.getClass();
	  String id = call.getId();
	  Intrinsics.checkNotNullExpressionValue(id, "call.id");
	  // Both stop calls receive the same call id, in this order.
	  audio.stopIfCurrent(id);
	  PttAudioPlayer audio2 = intercom.audioRecord;
	  audio2.getClass();
	  String id2 = call.getId();
	  Intrinsics.checkNotNullExpressionValue(id2, "call.id");
	  audio2.stopIfPlaying(id2);
	}
	else
	{
	  PttAudioManager playback = host.audioPlayer;

	  // The busy checks and the start run under the same monitor, so none of them is interleaved
	  // with other code locked on this manager.
	  synchronized (playback)
	  {
		// nothing to do while audio is busy
		if (playback.isPlayingAudio() ||
				playback.isTalking() ||
				playback.hasPendingCall())
		{
		  return;
		}

		PttAudioPlayer audio = playback.audioRecord;
		audio.getClass();
		String id = call.getId();
		Intrinsics.checkNotNullExpressionValue(id, "call.id");
		// Last audio is started only when stopIfCurrent returns false for this call id.
		if (!audio.stopIfCurrent(id))
		{
		  playback.audioRecord.playLastAudio(call);
		}
	  }
	}
  }
}
