/*
 * Runs one of three click actions picked by kind, casting target and payload to the types that
 * action needs. Kind 0 sends the text typed in a messages viewer to a group or a single peer
 * through the session's instant-messaging object, then clears the input. Kind 1 toggles playback
 * of an audio message row: it stops the shared player, or starts the local file when the audio
 * manager is idle and then shows a seek bar driven by a progress updater. Any other kind opens an
 * editor for the group named in a group advert.
 */
package app.ui;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PttpAudioMessage;
import com.dornefen.ptt.PttpContact;
import com.dornefen.ptt.PttpGroupAdvert;
import com.dornefen.ptt.PttpIm;
import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.PttpMessage;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpTextMessage;
import com.mikepenz.iconics.view.IconicsImageView;
import com.tigoptt.ptt.R;

import app.attachment.FileLogger;
import app.attachment.IconFactory;
import app.click.PttAudioManager;
import app.util.ValueHolder;

import java.io.File;

/**
 * Predefined action for click listener.
 *
 */
public final class ClickListener implements View.OnClickListener {

	/**
	 * The runtime types of target and payload depend on kind; a mismatch fails with a
	 * ClassCastException in onClick.
	 */
	public final Object target;
	public final Object payload;
	public final int kind;

	public ClickListener(Object target, Object payload, int kind) {
		this.kind = kind;
		this.target = target;
		this.payload = payload;
	}

	@Override
	public final void onClick(View view) {
		// Kind 0 expects a MessagesViewerFragment and a PttpLib. Kind 1 expects a
		// MessageRowVisitor and a PttpAudioMessage. Every other value falls to default and expects
		// a MessageRowVisitor and a PttpGroupAdvert.
		switch (this.kind) {
		case 0: { // send text message
			MessagesViewerFragment vf = (MessagesViewerFragment) target;
			PttpLib session = (PttpLib) payload;
			String text = vf.sendText.getText().toString();
			// Empty input sends nothing and leaves the field untouched.
			if (!text.isEmpty()) {
				PttpIm im = session.getIm();
				PttpContact peer = new PttpContact(vf.remoteUri);
				// With no IM object nothing is sent, yet the input is still cleared below.
				if (im != null) {
					if (vf.peerType == MessagesViewerFragment.PeerType.GROUP) {
						FileLogger.info("MessagesViewerFragment", "Sending text message to group \"" + vf.groupUri + "\"");
						// The peer is built from remoteUri in both branches; the group variant
						// also passes groupUri so the message is addressed to the group.
						long messagePtr = PttpModuleJNI.new_PttpTextMessage__SWIG_3(PttpContact.getCPtr(peer), peer,
								vf.groupUri, text);
						PttpTextMessage message = new PttpTextMessage(messagePtr, true);

						PttpModuleJNI.PttpIm_send(im.cPtr, im, PttpMessage.getCPtr(message), message);
					} else {
						FileLogger.info("MessagesViewerFragment", "Sending text message to peer \"" + vf.remoteUri + "\"");
						long messagePtr = PttpModuleJNI.new_PttpTextMessage__SWIG_1(PttpContact.getCPtr(peer), peer, text);
						PttpTextMessage message = new PttpTextMessage(messagePtr, true);

						PttpModuleJNI.PttpIm_send(im.cPtr, im, PttpMessage.getCPtr(message), message);
					}
				}

				vf.sendText.setText("");
			}
			break;
		}

		case 1: { // play/stop audio message
			MessagesViewerFragment.MessageAdapter.MessageRowVisitor v = (MessagesViewerFragment.MessageAdapter.MessageRowVisitor) target;
			PttpAudioMessage audioMessage = (PttpAudioMessage) payload;
			TextView progress = (TextView) v.rowView.findViewById(R.id.progress);
			IconicsImageView playButton = (IconicsImageView) v.rowView.findViewById(R.id.play_button);
			SeekBar seekBar = (SeekBar) v.rowView.findViewById(R.id.seek_bar);
			String audioPath = null;

			// A visible seek bar marks this row as playing, because it is only shown after
			// playback starts below, so a click here means stop.
			if (seekBar.getVisibility() == View.VISIBLE) {
				FileLogger.debug("MessageViewVisitor", "Play button clicked: Stop playing audio");

				PttAudioManager audioManager = v.adapter.fragment.userStore;
				// The reset runs under the audio manager's lock, the same lock the start path
				// takes.
				synchronized (audioManager) {
					audioManager.audioRecord.resetPlayer();
				}
			} else {
				FileLogger.debug("MessageViewVisitor", "Play button clicked: Start playing audio");
				audioPath = audioMessage.getLocalMediaUrl();
				File audioFile = new File(audioPath);
				if (!audioFile.exists()) {
					FileLogger.debug("MessageViewVisitor", "Play button clicked: audio file doesn't exists");

					// When the file is gone, the row visitor drops the message and nothing plays.
					v.removeMissingAudio(audioMessage);
				} else {
					PttAudioManager audioManager = v.adapter.fragment.userStore;
					ResetPlaybackView resetView = new ResetPlaybackView(playButton, seekBar, progress);
					ValueHolder playerHolder;
					synchronized (audioManager) {
						// Playback only starts when the audio manager is idle
						if (!audioManager.isPlayingAudio() && !audioManager.isTalking() && !audioManager.hasPendingCall()) {
							// The idle check and the start share one synchronized block, so no
							// other holder of the lock can start audio in between.
							MediaPlayer started = audioManager.audioRecord.playAudio(audioPath, resetView);
							playerHolder = new ValueHolder(started);
						} else {
							// When the manager is busy, the row is reset at once, and the null
							// holder skips the UI setup below.
							resetView.invoke();
							playerHolder = new ValueHolder((Object) null);
						}
					}

					MediaPlayer player = (MediaPlayer) playerHolder.value;
					if (player != null) {
						// The duration is in milliseconds and the seek bar counts seconds; for
						// example, 12500 ms gives a maximum of 12.
						seekBar.setMax(player.getDuration() / 1000);
						seekBar.setProgress(0);
						seekBar.setVisibility(View.VISIBLE);
						progress.setVisibility(View.VISIBLE);
						playButton.setImageDrawable(IconFactory.getAudioPlayIcon(true));

						Activity activity = v.adapter.fragment.getActivity();
						if (activity != null) {
							// The Handler binds to the thread running onClick and is passed to the
							// updater.
							final Handler handler = new Handler();

							activity.runOnUiThread(new PlaybackProgressUpdater(v, playerHolder, seekBar, progress, playButton, handler));
						}
					}
				}
			}
			break;
		}

		default: { // open the advertised group
			MessagesViewerFragment.MessageAdapter.MessageRowVisitor v = (MessagesViewerFragment.MessageAdapter.MessageRowVisitor) target;
			PttpGroupAdvert advert = (PttpGroupAdvert) payload;

			GroupEditFragment fragment = GroupEditFragment.createFromGroup(advert.getAdvertised());
			MessagesViewerFragment chatFragment = v.adapter.fragment;
			PTTActivity activity = (PTTActivity) chatFragment.getActivity();
			// getActivity is null while the fragment is detached, and then no editor is opened.
			if (activity != null) {
				activity.addFragment(fragment);
			}
			break;
		}
		}
	}
}
