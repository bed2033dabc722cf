package app.ui;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.attachment.IconFactory;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.mikepenz.iconics.view.IconicsImageView;

/**
 * Puts an audio row back into its idle state: play icon, with the seek bar and label hidden.
 * invoke runs when playback ends.
 */
public final class ResetPlaybackView implements Function0<Unit> {

    public final IconicsImageView icon;

    public final SeekBar seekBar;

    public final TextView label;

    public ResetPlaybackView(
            IconicsImageView icon,
            SeekBar seekBar,
            TextView label) {
        this.icon = icon;
        this.seekBar = seekBar;
        this.label = label;
    }

    @Override
    public final Unit invoke() {
        final IconicsImageView icon = this.icon;
        final SeekBar seekBar = this.seekBar;
        final TextView label = this.label;
        icon.setImageDrawable(IconFactory.getAudioPlayIcon(false));
        seekBar.setVisibility(View.INVISIBLE);
        label.setVisibility(View.INVISIBLE);
        return Unit.INSTANCE;
    }
}
