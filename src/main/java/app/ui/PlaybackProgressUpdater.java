/*
 * Polls the MediaPlayer held in a ValueHolder and shows its position on a seek bar in whole
 * seconds and on a time label. Each run posts itself again on the given handler after 200 ms while
 * the player is playing. When the position cannot be read, it swaps in the play icon and hides
 * both views. Otherwise it stops posting and leaves the views as they are.
 */
package app.ui;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.attachment.IconFactory;
import app.attachment.ResourceHelper;
import app.util.ValueHolder;

import com.mikepenz.iconics.view.IconicsImageView;

public class PlaybackProgressUpdater implements Runnable {

    public final Handler handler;

    public final SeekBar seekBar;

    public final ValueHolder playerRef;

    public final TextView timeText;

    public final MessagesViewerFragment.MessageAdapter.MessageRowVisitor holder;

    public final IconicsImageView iconView;

    public PlaybackProgressUpdater(
            MessagesViewerFragment.MessageAdapter.MessageRowVisitor holder,
            ValueHolder playerRef,
            SeekBar seekBar,
            TextView timeText,
            IconicsImageView iconView,
            Handler handler) {
        this.holder = holder;
        this.playerRef = playerRef;
        this.seekBar = seekBar;
        this.timeText = timeText;
        this.iconView = iconView;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Stays -1 only when the first getCurrentPosition call throws IllegalStateException, and
        // that is the case that resets the views.
        int position = -1;

        // Update the progress bar
        try {
            MediaPlayer player = (MediaPlayer) playerRef.value;
            position = player != null ? player.getCurrentPosition() : 0;
            // Milliseconds become whole seconds for the seek bar, so 4750 ms sets progress 4; a
            // null player gives 0.
            position = position / 1000;
            seekBar.setProgress(position);
            MediaPlayer player2 = (MediaPlayer) playerRef.value;
            timeText.setText(ResourceHelper.formatDuration(player2 != null ? player2.getCurrentPosition() : 0));
        }
        catch (IllegalStateException e) {
            // The player may have been released.
        }
        // If the position could not be read, reset the playback views
        if (position < 0) {
            iconView.setImageDrawable(IconFactory.getAudioPlayIcon(false));
            seekBar.setVisibility(View.INVISIBLE);
            timeText.setVisibility(View.INVISIBLE);
        } else if (playerRef.value != null && ((MediaPlayer) playerRef.value).isPlaying()) {
            // Otherwise, check again in 200 ms while still playing
            handler.postDelayed(this, 200);
        }
    }
}
