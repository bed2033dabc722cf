package settings;

import android.widget.SeekBar;

import app.attachment.ViewCallback;

import com.dornefen.widget.SliderSetting;

/**
 * Passes a slider move made by the user to the slider's value change listener, with the slider as
 * the view. Moves made by setValue are not reported.
 */
public final class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener {
    public final SliderSetting owner;

    public SeekBarChangeHandler(SliderSetting owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ViewCallback listener = owner.getOnValueChangeListener();
        if (fromUser && listener != null) {
            listener.onViewClicked(owner);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
