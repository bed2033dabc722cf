/*
 * Handles the item picked from a per-row list dialog. When type is 0, adapter is a call list
 * adapter and target a call. Any other type means a user list adapter and a user. The item's id,
 * not its index, selects the action, and ids with no case do nothing but still close the dialog.
 * Screens are opened by pushing a new fragment onto the hosting PTTActivity, and this is skipped
 * when the fragment has no activity.
 */
package app.ui;

import android.widget.BaseAdapter;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PttpCall;
import com.dornefen.ptt.PttpContact;
import com.dornefen.ptt.PttpUser;

public final class ListItemActionCallback implements MaterialSimpleListAdapter.Callback {
    public final int type;
    public final Object adapter;
    public final Object target;

    public ListItemActionCallback(final BaseAdapter adapter, final Object target, final int type) {
        this.type = type;
        this.adapter = adapter;
        this.target = target;
    }

    @Override
    public final void onMaterialListItemSelected(final MaterialDialog dialog, final int index, final MaterialSimpleListItem item) {
        switch (this.type) {
            case 0: {
            final CallListAdapter callAdapter = (CallListAdapter)this.adapter;
            final PttpCall payload = (PttpCall)this.target;
            // the selected item's id picks the action
            switch ((int)item.getId()) {
                case 0: {
                    // While the service's floorHeld is set, it returns before dismiss(), so the
                    // call details do not open and the dialog is left open.
                    if (callAdapter.service.floorHeld) {
                        return;
                    }
                    final Fragment fragment = callAdapter.fragment;
                    final CallDetailFragment callDetailFragment = new CallDetailFragment();
                    callDetailFragment.call = payload;
                    final PTTActivity activity = (PTTActivity)fragment.getActivity();
                    if (activity != null) {
                        activity.addFragment(callDetailFragment);
                    }
                    break;
                }
                case 1: {
                    final Fragment fragment2 = callAdapter.fragment;
                    final MessagesViewerFragment target = new MessagesViewerFragment();
                    final PttpContact contact = payload.getPeerContact();
                    // The call's type decides which field gets the peer contact's URI. Type 2 sets
                    // remoteUri as a contact. Types 0, 1 and 3 set groupUri as a group. Any other
                    // type leaves both unset while the viewer is still opened.
                    switch (payload.getType()) {
                        case 2: {
                            target.remoteUri = contact.getUri();
                            target.peerType = MessagesViewerFragment.PeerType.CONTACT;
                            break;
                        }case 3: {
                            target.groupUri = contact.getUri();
                            target.peerType = MessagesViewerFragment.PeerType.GROUP;
                            break;
                        }
                        case 0:
                        case 1: {
                            target.groupUri = contact.getUri();
                            target.peerType = MessagesViewerFragment.PeerType.GROUP;
                            break;
                        }
                    }
                    final PTTActivity activity2 = (PTTActivity)fragment2.getActivity();
                    if (activity2 != null) {
                        activity2.addFragment(target);
                    }
                    break;
                }
                case 2: {
                    // Starts the call's audio on the adapter's player.
                    callAdapter.audioPlayer.startRecording(payload);
                    // Redraws the rows so they reflect the new player state.
                    callAdapter.notifyDataSetChanged();
                    break;
                }
            }
            // Runs for every item id that does not return early, including ids with no case.
            dialog.dismiss();
            return;
            }default: {
            final UserListAdapter userAdapter = (UserListAdapter)this.adapter;
            final PttpUser payload2 = (PttpUser)this.target;
            final int initialIndex = UserListAdapter.INITIAL_INDEX;
            switch ((int)item.getId()) {
                case 0: {
                    // The call is placed first and the host is finished afterwards.
                    userAdapter.pttpLib.callUser(payload2);
                    userAdapter.fragment.finishHost();
                    break;
                }
                case 1: {
                    final Fragment fragment4 = userAdapter.fragment;
                    final MessagesViewerFragment target3 =  MessagesViewerFragment.newForUser(payload2);
                    final PTTActivity activity4 = (PTTActivity)fragment4.getActivity();
                    if (activity4 != null) {
                        activity4.addFragment(target3);
                    }
                    break;
                }
                case 2: {
                    final Fragment fragment3 = userAdapter.fragment;
                    final ContactFragment target2 = ContactFragment.newInstance(payload2);
                    final PTTActivity activity3 = (PTTActivity)fragment3.getActivity();
                    if (activity3 != null) {
                        activity3.addFragment(target2);
                    }
                    break;
                }
                case 3: {
                    // Only a request is sent, nothing is opened, and the dialog is then dismissed
                    // below.
                    userAdapter.pttpLib.requestCallback(payload2);
                    break;
                }
            }
            dialog.dismiss();
            return;
            }
        }
    }
}
