package app.ui;

import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;

/*
 * setItemChecked is checking if it's possible to select an item and then set it true or false according to checked
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    public final ContactPickerFragment.ContactAdapter adapter;
    public final AppCompatCheckBox checkBox;
    public final int position;

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        // Passes false because the box already shows the new state. A refusal toggles the box
        // back, which calls this listener again with the opposite value.
        if (!adapter.setItemChecked(position, checked, false)) {
            checkBox.toggle();
        }
    }

    public CheckedChangeListener(ContactPickerFragment.ContactAdapter adapter, int position, AppCompatCheckBox checkBox) {
        this.adapter = adapter;
        this.position = position;
        this.checkBox = checkBox;
    }
}
