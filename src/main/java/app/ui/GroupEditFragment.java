/*
 * Lets the user create or edit the group held in the group field, which is either a fresh
 * PttpGroup or a clone made by createFromGroup. onCreateView inflates the layout and keeps the
 * auto-connect and permanent switches. onPttReady later fills those switches from the group's
 * flags, along with the name, the type radio buttons and the member count. Whether the group is
 * owned (flag 0) and whether PttpLib already stores it decide the subtitle, which controls are
 * shown and the save button text. A set saveCallback is registered in onResume and unregistered in
 * onPause, and GroupSaveCallback clears it once a save finishes.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import app.attachment.FileLogger;
import app.click.ContactsActionHandler;
import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PttpContact;
import com.dornefen.ptt.PttpGroup;
import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.PttpModuleJNI;
import com.tigoptt.ptt.R;

/**
 * Fragment for creating or editing a group: its name, type, members,
 * auto-connect and permanent flags.
 */
public class GroupEditFragment extends PTTFragment implements CompoundButton.OnCheckedChangeListener {
        public static final String[] PROTOCOL_PREFIXES = new String[]{"sip", "sips"};
        /**
         * Receiver for the save result; null when no save is pending.
         */
        public ContactsActionHandler saveCallback;
        public EditText nameEdit;
        /**
         * Null until onPttReady, then either the group's URI or "sip:" for a new non-owned group;
         * a new owned group leaves it null.
         */
        public String groupUri;
        public PttpGroup group = new PttpGroup(PttpModuleJNI.new_PttpGroup__SWIG_0(), true);
        /**
         * Set in onCreateView; onPttReady and onCheckedChanged rely on that having run first.
         */
        public Switch autoConnectSwitch = null;
        public Switch permanentSwitch = null;

        public static GroupEditFragment createFromGroup(PttpGroup group) {
                GroupEditFragment fragment = new GroupEditFragment();
                // Edits go to a clone, not to the instance the caller passed.
                fragment.group = group.clone();
                return fragment;
        }

        @Override
        public String getSubtitle() {
                String title;
                // Checked in order: a stored group is an update, otherwise an owned group is new,
                // and any other group is being added.
                if (isExistingGroup()) {
                        title = DornefenPushToTalk.getStringById(R.string.Groups_UpdateGroup);
                } else if (isOwnedGroup()) {
                        title = DornefenPushToTalk.getStringById(R.string.Groups_NewGroup);
                } else {
                        title = DornefenPushToTalk.getStringById(R.string.Groups_AddGroup);
                }
                return title;
        }

        @Override
        public void onPttReady() {
                FileLogger.debug("GroupFragment", this + "onReady()");
                super.onPttReady();
                nameEdit = (EditText) findChildView(R.id.group_name);
                FileLogger.debug("GroupFragment",
                        "Group name: " + group.getName() + " owned: " + isOwnedGroup() + " type: " + group.getType());
                // Flag 2 drives the auto-connect switch and flag 4 the permanent switch. Checking
                // permanent here fires onCheckedChanged, which locks auto-connect on.
                autoConnectSwitch.setChecked(group.hasFlag(2));
                permanentSwitch.setChecked(group.hasFlag(4));
                updateMembersLabel();
                // An empty name marks a new group; only a new non-owned group gets the bare "sip:"
                // URI.
                if (group.getName().length() == 0) {
                        if (!isOwnedGroup()) {
                                groupUri = "sip:";
                        }
                } else {
                        FileLogger.debug("GroupFragment", "Editing group: " + group.getUri());
                        nameEdit.setText(group.getName());
                        groupUri = group.getUri();
                        // Type 0 selects chat; other types use flag 1 to choose one-to-many over
                        // prearranged.
                        if (group.getType() == 0) {
                                FileLogger.debug("GroupFragment", "Checking CHAT!");
                                ((RadioButton) findChildView(R.id.radio_chat)).setChecked(true);
                        } else if (group.hasFlag(1)) {
                                ((RadioButton) findChildView(R.id.radio_one2many)).setChecked(true);
                        } else {
                                ((RadioButton) findChildView(R.id.radio_prearranged)).setChecked(true);
                        }
                }
                View findChildView = findChildView(R.id.groupMembersButton);
                View findChildView2 = findChildView(R.id.radio_group_type);
                // The group type and members controls are shown only for owned groups (0 is
                // View.VISIBLE, 8 is View.GONE).
                if (isOwnedGroup()) {
                        findChildView2.setVisibility(0);
                        findChildView.setVisibility(0);
                } else {
                        findChildView2.setVisibility(8);
                        findChildView.setVisibility(8);
                }
                Button button = (Button) findChildView(R.id.saveGroupButton);
                View findChildView3 = findChildView(R.id.groupMembersButton);
                // This is the same members button as above, so a group not yet stored hides it
                // even when owned. Only a stored group relabels the save button.
                if (isExistingGroup()) {
                        button.setText(getString(R.string.Group_Save));
                } else {
                        findChildView3.setVisibility(8);
                }
                // The save and members buttons both get kind-0 listeners bound to this fragment.
                button.setOnClickListener(new ClickHandler2(this, 0));
                findChildView3.setOnClickListener(new OnClickDispatcher(this, 0));
                // A disabled name field gets no focus listener, so it is never validated when it
                // loses focus.
                if (nameEdit.isEnabled()) {
                        nameEdit.setOnFocusChangeListener(new FieldFocusListener(this, 1));
                }
        }

        @Override
        public void onCreate(Bundle bundle) {
                super.onCreate(bundle);
                FileLogger.debug("GroupFragment", this + ".onCreate()");
                layoutId = R.layout.group;
                setHasOptionsMenu(true);
        }

        public final boolean isExistingGroup() {
                // Looks the URI up in the shared PttpLib instance; a stored group that is marked
                // deleted counts as not existing.
                PttpContact findGroup = PttpLib.Companion.getInstance(getAppContext()).findGroup(this.group.getUri());
                return findGroup != null && !findGroup.isDeleted();
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
                // Closing and clearing the menu leaves this screen with no options items.
                menu.close();
                menu.clear();
        }

        @Override
        public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
                // Inflates the layoutId set in onCreate; the two switches are captured here so
                // that onPttReady can use them.
                View inflate = layoutInflater.inflate(layoutId, viewGroup, false);
                if (inflate == null) {
                        return null;
                }
                autoConnectSwitch = (Switch) inflate.findViewById(R.id.autoConnect);
                permanentSwitch = (Switch) inflate.findViewById(R.id.permanentGroup);
                // Only the permanent switch is observed; auto-connect follows it through
                // onCheckedChanged.
                permanentSwitch.setOnCheckedChangeListener(this);
                return inflate;
        }

        public final boolean isOwnedGroup() {
                return group.hasFlag(0);
        }

        @Override
        public void onDestroy() {
                super.onDestroy();
                FileLogger.debug("GroupFragment", this + ".onDestroy()");
        }

        public final void updateMembersLabel() {
                TextView textView = (TextView) findChildView(R.id.groupMembers);
                if (isOwnedGroup()) {
                        textView.setVisibility(0);
                        // Fills the member count into the Group_GroupMembers format, e.g. a group
                        // with three members yields that text with 3.
                        textView.setText(String.format(getString(R.string.Group_GroupMembers), new Object[]{Integer.valueOf(group.getMembers().size())}));
                        return;
                }
                textView.setVisibility(8);
        }

        public final boolean validateName() {
                boolean valid;
                // The trimmed text is written back, so "  Ops " becomes "Ops" and a
                // whitespace-only name becomes empty.
                String trim = nameEdit.getText().toString().trim();
                nameEdit.setText(trim);
                if (nameEdit == null || nameEdit.length() <= 0) {
                        valid = false;
                } else {
                        valid = true;
                }
                // An empty name sets the Group_NameEmpty error on the field and returns false.
                if (!valid) {
                        if (nameEdit != null) {
                                nameEdit.setError(getText(R.string.Group_NameEmpty));
                        }
                }
                return valid;
        }

        @Override
        public void onPause() {
                super.onPause();
                FileLogger.debug("GroupFragment", this + ".onPause()");
                if (saveCallback != null) {
                        // Paired with the registration in onResume, so the receiver listens only
                        // between resume and pause.
                        saveCallback.unregisterReceiver();
                }
        }

        @Override
        public void onResume() {
                super.onResume();
                FileLogger.debug("GroupFragment", this + ".onResume()");
                if (saveCallback != null) {
                        saveCallback.registerReceiver();
                }
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                // A permanent group forces auto-connect on and locks its switch; turning permanent
                // off unlocks the switch and leaves it checked.
                if (permanentSwitch.isChecked()) {
                        autoConnectSwitch.setEnabled(false);
                        autoConnectSwitch.setChecked(true);
                } else {
                        autoConnectSwitch.setEnabled(true);
                        autoConnectSwitch.setChecked(true);
                }
        }
}
