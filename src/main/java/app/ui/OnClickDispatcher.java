/*
 * A single click listener class serving several screens; the kind given to the constructor picks
 * the branch run on each click. Each branch casts target to the type it expects. A target that
 * does not match its kind fails with a ClassCastException only when the view is clicked. Kinds 0
 * and 1 open a contact picker, kind 2 applies the Bluetooth auto-connect switch, kind 3 sends a
 * floor event to the audio control, and any other kind handles a click on a switch row.
 */
package app.ui;

import android.os.Build;
import android.view.View;
import android.widget.Switch;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PTTService;
import com.dornefen.widget.SwitchSetting;
import com.tigoptt.ptt.R;

import app.bluetooth.BtRepository;
import app.click.FloorState;
import kotlin.jvm.internal.Intrinsics;

public final class OnClickDispatcher implements View.OnClickListener {
    /**
     * Fixes what target must be: 0 a GroupEditFragment, 1 a MessagesFragment, 2 a
     * BluetoothSettingsFragment, 3 an AudioSettingsFragment, and any other value a SwitchSetting.
     */
    public final int kind;
    public final Object target;

    public OnClickDispatcher(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        if (i == 0) {
            GroupEditFragment fragment = (GroupEditFragment) this.target;
            String[] prefixes = GroupEditFragment.PROTOCOL_PREFIXES;
            fragment.getClass();

            // The picker starts with the group's current members selected and stays open after a
            // choice, because autoClose is false; GroupMembersListener receives the result.
            ContactPickerFragment pickerFragment = new ContactPickerFragment();
            pickerFragment.title = fragment.group.getName();
            pickerFragment.subtitle = fragment.getString(R.string.contact_picker_group_members);
            pickerFragment.actionText = fragment.getString(R.string.Group_Save);
            pickerFragment.setInitSelectedUsers(fragment.group.getMembers());
            pickerFragment.autoClose = false;
            pickerFragment.listener = new GroupMembersListener(fragment);

            // The picker is added only while the fragment is attached to an activity; otherwise
            // the click does nothing.
            PTTActivity pttActivity = (PTTActivity) fragment.getActivity();
            if (pttActivity != null) {
                pttActivity.addFragment(pickerFragment);
            }
        } else if (i == 1) {
            MessagesFragment messagesFragment = (MessagesFragment) this.target;
            int unsetValue = MessagesFragment.UNSET_VALUE;
            messagesFragment.getClass();
            ContactPickerFragment pickerFragment = new ContactPickerFragment();
            pickerFragment.title = messagesFragment.pttService.getResources().getString(R.string.contact_picker_new_chat);
            pickerFragment.subtitle = messagesFragment.pttService.getResources().getString(R.string.contact_picker_select_contact);
            // The new-chat picker hides the select-all control, and UserPickListener receives the
            // chosen contact.
            pickerFragment.selectAllVisible = false;
            pickerFragment.listener = new UserPickListener(messagesFragment);

            PTTActivity pttActivity = (PTTActivity) messagesFragment.getActivity();
            if (pttActivity != null) {
                pttActivity.addFragment(pickerFragment);
            }
        } else if (i == 2) {
            BluetoothSettingsFragment bluetoothSettingsFragment = (BluetoothSettingsFragment) this.target;
            int defaultFlag = BluetoothSettingsFragment.DEFAULT_FLAG;
            Intrinsics.checkNotNullParameter(bluetoothSettingsFragment, "this$0");
            if (bluetoothSettingsFragment.pttService != null) {
                // The switch is read when the click happens, so by then it already shows the new
                // state.
                boolean isChecked = ((SwitchSetting) bluetoothSettingsFragment.findCachedView(R.id.buttonBluetoothAudio)).getChecked();
                BtRepository btRepository = PTTService.engine;
                // Auto-connect is set only on API level 18 or higher and only when the engine
                // exists; otherwise the click has no effect.
                if (Build.VERSION.SDK_INT >= 18 && btRepository != null) {
                    btRepository.setAutoConnect(isChecked);
                }
            }
        } else if (i == 3) {
            AudioSettingsFragment audioSettingsFragment = (AudioSettingsFragment) this.target;
            Intrinsics.checkNotNullParameter(audioSettingsFragment, "this$0");
            audioSettingsFragment.getAudioControl().setAudioState(FloorState.FloorEvent.REVOKE);
        } else {
            SwitchSetting switchSetting = (SwitchSetting) this.target;
            int defaultValue = SwitchSetting.DEFAULT_VALUE;
            Intrinsics.checkNotNullParameter(switchSetting, "this$0");
            // A disabled checkbox makes the whole row ignore clicks, including the delegate
            // listener.
            if (((Switch) switchSetting.findCachedView(R.id.checkbox)).isEnabled()) {
                // A click on the checkbox itself has already toggled it, so toggling it again
                // would undo the change; clicks elsewhere on the row toggle it here.
                if (!Intrinsics.areEqual(view, (Switch) switchSetting.findCachedView(R.id.checkbox))) {
                    ((Switch) switchSetting.findCachedView(R.id.checkbox)).toggle();
                }
                // The delegate runs after the toggle and receives the SwitchSetting rather than
                // the clicked view, so it reads the new checked state.
                if (switchSetting.onDelegateClickListener != null) {
                    View.OnClickListener onDelegateClickListener = switchSetting.getOnDelegateClickListener();
                    Intrinsics.checkNotNull(onDelegateClickListener);
                    onDelegateClickListener.onClick(switchSetting);
                }
            }
        }
    }
}
