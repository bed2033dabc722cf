/*
 * Click handler for a contact row. It starts a call to the contact through the owning adapter's
 * client, as a group or as a single user depending on the flag fixed at construction. It then
 * hides the keyboard and shows the call screen on the host activity.
 */
package app.ui;

import android.view.View;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PttpContact;
import com.dornefen.ptt.PttpGroup;
import com.dornefen.ptt.PttpUser;

public final class ContactClickListener implements View.OnClickListener {
    public final PttpContact contact;
    public final boolean isGroup;
    public final ContactListAdapter owner;

    public ContactClickListener(ContactListAdapter contactListAdapter, boolean z, PttpContact pttpContact) {
        this.owner = contactListAdapter;
        this.isGroup = z;
        this.contact = pttpContact;
    }

    @Override
    public final void onClick(View view) {
        ContactListAdapter contactListAdapter = this.owner;
        // The construction-time flag picks the call type. The contact is wrapped anew as a
        // PttpGroup or a PttpUser on every click.
        if (this.isGroup) {
            PttpGroup group = new PttpGroup(this.contact);
            contactListAdapter.appClient.callGroup(group);
        } else {
            PttpUser user = new PttpUser(this.contact);
            contactListAdapter.appClient.callUser(user);
        }
        // The keyboard (of an open search) is hidden before the call screen is shown. The screen
        // is skipped when the fragment has no activity.
        contactListAdapter.hostFragment.hideKeyboard();
        PTTActivity activity = (PTTActivity) contactListAdapter.hostFragment.getActivity();
        if (activity != null) {
            activity.showCallScreen();
        }
    }
}
