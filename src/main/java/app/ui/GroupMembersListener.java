/*
 * Applies a contact-picker selection to the group being edited. onUsersChanged rebuilds the member
 * list without duplicates, adds the local user's own contact labelled with the Group_Me string,
 * replaces the group's members natively, refreshes the fragment's member label and resets the
 * activity's fragment stack. Single toggles are ignored, so only the full list is acted on.
 */
package app.ui;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PttpGroup;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.PttpUser;
import com.dornefen.ptt.PttpUserList;
import com.tigoptt.ptt.R;

import java.util.List;

public class GroupMembersListener implements ContactPickerFragment.SelectionListener {
    public final GroupEditFragment fragment;
    public GroupMembersListener (GroupEditFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onUserToggled(PttpUser user) {}

    @Override
    public void onUsersChanged(List<PttpUser> users) {

        PttpUserList pttpUserList = new PttpUserList();

        for (PttpUser pttpUser : users) {
            if (!pttpUserList.containsUser(pttpUser)) {
                pttpUserList.add(pttpUser);
            }
        }

        PttpLib session = PttpLib.Companion.getInstance(fragment.getAppContext());
        // Our own contact is added after the picked users. If the selection already contains it,
        // as judged by containsUser, the picked entry is kept and no second one is added.
        PttpUser ourself = new PttpUser(session.getMyContact(), fragment.getString(R.string.Group_Me));
        if (!pttpUserList.containsUser(ourself)) {
            pttpUserList.add(ourself);
        }

        // Set group members
        PttpGroup group = fragment.group;
        PttpModuleJNI.PttpGroup_setMembers(group.cPtr, group, pttpUserList.swigCPtr, pttpUserList);
        fragment.updateMembersLabel();

        PTTActivity pttActivity = fragment.getPttActivity();
        if (pttActivity != null) {
            pttActivity.resetFragmentStack();
        }
    }
}
