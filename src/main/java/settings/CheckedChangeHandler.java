package settings;

import android.widget.CompoundButton;

import app.attachment.ViewCallback;

import com.dornefen.widget.SwitchSetting;

/**
 * Passes every flip of the switch (a tap on it, a tap on the row, setChecked) to the row's value
 * change listener, with the row as the view.
 */
public final class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
    public final SwitchSetting owner;

    public CheckedChangeHandler(SwitchSetting owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        ViewCallback listener = owner.getOnValueChangeListener();
        if (listener != null) {
            listener.onViewClicked(owner);
        }
    }
}
