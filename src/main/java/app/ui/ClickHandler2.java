/*
 * Routes a click to one of four fragments, chosen by the kind given at construction: 0 saves a
 * group from GroupEditFragment, 1 saves login settings and connects, 2 turns the Bluetooth adapter
 * on or off to match a switch, and any other value sets the audio floor state to taken. The stored
 * target is cast to the fragment type its kind expects, so a handler built with a mismatched kind
 * and fragment throws ClassCastException on the first click. Saving a group validates the name and
 * URI, builds an edited clone of the group, and queues one of three executor tasks to add, update
 * or replace it.
 */
package app.ui;

import android.os.Build;
import android.view.View;
import android.widget.RadioButton;

import app.attachment.FileLogger;
import app.bluetooth.BtRepository;
import app.click.ContactAddTask;
import app.click.GroupUpdateTask;
import app.click.GroupReplaceTask;
import app.click.FloorState;

import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.PttpContact;
import com.dornefen.ptt.PttpGroup;
import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpSipUri;
import com.dornefen.ptt.pttp;
import com.dornefen.widget.SwitchSetting;
import com.tigoptt.ptt.R;

import kotlin.jvm.internal.Intrinsics;

public final class ClickHandler2 implements View.OnClickListener {
    /**
     * Selects the branch of onClick; 0, 1 and 2 have their own branches and every other value goes
     * to the audio branch.
     */
    public final int kind;
    /**
     * Held as Object and cast in each branch to the fragment type that branch needs.
     */
    public final Object target;

    public ClickHandler2(PTTFragment fragment, int kind) {
        this.kind = kind;
        this.target = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Arrow-form cases do not fall through, so exactly one branch runs per click.
        switch (kind) {
            case 0 -> {
                GroupEditFragment self = (GroupEditFragment) target;
                String[] prefixes = GroupEditFragment.PROTOCOL_PREFIXES;
                boolean headerValid = self.validateName();
                boolean bodyValid;
                // When the group has flag 0 set, its URI is neither rewritten nor checked, and
                // only the name check decides.
                if (self.group.hasFlag(0)) {
                    bodyValid = true;
                } else {
                    String input = self.groupUri.trim();
                    boolean prefixed = false;
                    // Because of the break, only the first prefix the input starts with is
                    // handled; for example, with marker "sip:", the input "sip:sip:x@y" is
                    // stripped to "x@y" and rebuilt as "sip:x@y".
                    for (String prefix : GroupEditFragment.PROTOCOL_PREFIXES) {
                        String marker = prefix + ":";
                        if (input.startsWith(marker)) {
                            // collapse repeated scheme prefixes into a single one
                            while (input.startsWith(marker)) {
                                input = input.replaceFirst(marker, "");
                            }
                            input = marker + input;
                            prefixed = true;
                            break;
                        }
                    }
                    // Input with no known scheme gets "sip:" prepended, so "x@y" becomes
                    // "sip:x@y".
                    if (!prefixed) {
                        input = "sip:" + input;
                    }
                    // The normalised text is written back before validation, so it stays in the
                    // fragment even when validation fails.
                    self.groupUri = input;
                    PttpSipUri parsed = new PttpSipUri(input);
                    // The native validator returns 0 for a valid URI; any other code makes the
                    // body invalid and puts the error on the name field.
                    bodyValid = PttpModuleJNI.PttpSipUri_validate(parsed.swigCPtr, parsed) == 0;
                    if (!bodyValid) {
                        self.nameEdit.setError(self.getText(R.string.Group_UriEmpty));
                    }
                }
                // Focus moves to the name field whenever either check fails.
                if (!headerValid || !bodyValid) {
                    self.nameEdit.requestFocus();
                }
                if (headerValid && bodyValid) {
                    String name = self.nameEdit.getText().toString();
                    String uri = self.groupUri;
                    boolean isChat = ((RadioButton) self.findChildView(R.id.radio_chat)).isChecked();
                    boolean isOne2Many = ((RadioButton) self.findChildView(R.id.radio_one2many)).isChecked();
                    boolean autoConnect = self.autoConnectSwitch.isChecked();
                    boolean permanent = self.permanentSwitch.isChecked();
                    FileLogger.debug("GroupFragment", "Saving group: name=" + name + " uri=" + uri);
                    // Edits go to a clone so that self.group keeps its old values, which the
                    // branch below compares against and passes to the replace task.
                    PttpGroup result = self.group.clone();
                    PttpModuleJNI.PttpContact_setName(PttpContact.getCPtr(result), result, name);
                    PttpModuleJNI.PttpContact_setUri(PttpContact.getCPtr(result), result, uri);
                    // Type 0 when the chat radio button is checked, otherwise 1; flags 1, 2 and 4
                    // take the one-to-many, auto-connect and permanent states.
                    PttpModuleJNI.PttpGroup_setType(result.cPtr, result, isChat ? 0 : 1);
                    PttpModuleJNI.PttpGroup_setFlag__SWIG_1(result.cPtr, result, 1, isOne2Many);
                    PttpModuleJNI.PttpGroup_setFlag__SWIG_1(result.cPtr, result, 2, autoConnect);
                    PttpModuleJNI.PttpGroup_setFlag__SWIG_1(result.cPtr, result, 4, permanent);
                    FileLogger.debug("GroupFragment", String.format("saveGroup() %s with %d participants", result.getName(), result.getMembers().size()));
                    // The callback is in place before any task is queued and before reportUnsent
                    // is called below.
                    self.saveCallback = new GroupSaveCallback(self, self);
                    self.progressDialog.show();
                    self.progressDialog.setMessage(self.getString(R.string.Group_SavingGroup));
                    PttpLib pttpLib2 = PttpLib.Companion.getInstance(self.getAppContext());
                    // A new group is added; an existing group is updated if it is unset or its URI
                    // is unchanged, and replaced, with old and new passed together, when the URI
                    // differs.
                    if (!self.isExistingGroup()) {
                        FileLogger.debug("GroupFragment", self + "saveGroup: addGroup");
                        pttp pttp2 = pttpLib2.getPttp();
                        if (pttp2 != null) pttp2.runOnExecutor(new ContactAddTask(pttp2, result), null);
                    } else if (PttpModuleJNI.PttpGroup_isUnset(self.group.cPtr, self.group) || self.group.getUri().equals(result.getUri())) {
                        FileLogger.debug("GroupFragment", self + "saveGroup: updateGroup");
                        pttp pttp3 = pttpLib2.getPttp();
                        if (pttp3 != null) pttp3.runOnExecutor(new GroupUpdateTask(pttp3, result), null);
                    } else {
                        FileLogger.debug("GroupFragment", self + "saveGroup: replaceGroup");
                        PttpGroup original = self.group;
                        pttp pttp4 = pttpLib2.getPttp();
                        if (pttp4 != null) pttp4.runOnExecutor(new GroupReplaceTask(pttp4, original, result), null);
                    }
                    // A null pttp means none of the three tasks was queued, so the callback is
                    // told the save went unsent while the progress dialog is showing.
                    if (pttpLib2.getPttp() == null) self.saveCallback.reportUnsent();
                }
            }
            case 1 -> {
                LoginFragment fragment = (LoginFragment) target;
                int initialState = LoginFragment.INITIAL_STATE;
                fragment.saveSettingsAndConnect();
            }
            case 2 -> {
                BluetoothSettingsFragment fragment = (BluetoothSettingsFragment) target;
                int defaultFlag = BluetoothSettingsFragment.DEFAULT_FLAG;
                Intrinsics.checkNotNull(fragment, "this$0");
                // Nothing happens without a service; with one, the adapter follows the switch, but
                // only on API level 18 or higher and with a non-null engine.
                if (fragment.pttService != null) {
                    if (((SwitchSetting) fragment.findCachedView(R.id.buttonEnableBluetooth)).getChecked()) {
                        BtRepository engine = PTTService.engine;
                        if (Build.VERSION.SDK_INT >= 18 && engine != null) engine.enableAdapter();
                    } else {
                        BtRepository engine2 = PTTService.engine;
                        if (Build.VERSION.SDK_INT >= 18 && engine2 != null) engine2.disableAdapter();
                    }
                }
            }
            default -> {
                AudioSettingsFragment fragment = (AudioSettingsFragment) target;
                int zeroIndex = AudioSettingsFragment.ZERO_INDEX;
                Intrinsics.checkNotNull(fragment, "this$0");
                // Any kind other than 0, 1 or 2 lands here.
                fragment.getAudioControl().setAudioState(FloorState.FloorEvent.TAKEN);
            }
        }
    }
}
