/*
 * Handles a choice from the contact long-press menu built by ContactListAdapter, acting on the one
 * contact and group flag it was created with. It switches on the chosen item's id and then opens
 * the matching screen through the host fragment's activity, asks the client for a callback, or
 * hands deletion to the host fragment for confirmation. A screen is pushed only while the host
 * fragment still has an activity, so for those ids a choice made after detaching does nothing.
 */
package app.ui;

import android.content.Intent;
import android.location.Location;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PTTBaseActivity;
import com.dornefen.ptt.PttpContact;
import com.dornefen.ptt.PttpGroup;
import com.dornefen.ptt.PttpUser;
import com.tigoptt.ptt.R;

import app.attachment.FileLogger;
import app.click.LocationConverter;

public final class ContactMenuCallback implements MaterialSimpleListAdapter.Callback
{
    /**
     * Gives access to the host fragment and the client that the list rows also use.
     */
    public final ContactListAdapter adapter;
    public final PttpContact contact;
    public final boolean isGroup;
    
    @Override
    public final void onMaterialListItemSelected(final MaterialDialog dialog, final int n, final MaterialSimpleListItem materialSimpleListItem) {
        // Both wrappers are built whatever the contact type, and each case uses only the one that
        // fits isGroup.
        final PttpGroup pttpGroup = new PttpGroup(this.contact);
        final PttpUser pttpUser = new PttpUser(this.contact);
        // The item id is the action chosen in the contact's long-press menu
        switch ((int)materialSimpleListItem.getId()) {
            // Share: stores the group on the host fragment and opens a recipient picker; its
            // title, subtitle and action text come from string resources, and its selection goes
            // to the fragment's group advert listener.
            case 5: {
                final ContactsFragment hostFragment = this.adapter.hostFragment;
                hostFragment.group = pttpGroup;
                final ContactPickerFragment picker = new ContactPickerFragment();
                picker.title = hostFragment.pttService.getResources().getString(R.string.Groups_SelectRecipients) + " " + pttpGroup.getName();
                picker.subtitle = hostFragment.pttService.getResources().getString(R.string.Groups_SendInvitation);
                picker.actionText = hostFragment.pttService.getResources().getString(R.string.Groups_SendAdvertisement);
                picker.listener = hostFragment.groupAdvertListener;
                final PTTActivity pttActivity = (PTTActivity)hostFragment.getActivity();
                if (pttActivity != null) {
                    pttActivity.addFragment(picker);
                    break;
                }
                break;
            }
            // Show on map: switches the main tabs to tab 4, then broadcasts the user's position
            // locally; a missing main fragment is only logged, and the broadcast is still sent if
            // the activity exists.
            case 4: {
                final PTTActivity pttActivity = this.adapter.hostFragment.getPttActivity();
                if (pttActivity != null) {
                    final MainTabsFragment mMainFragment = pttActivity.mMainFragment;
                    if (mMainFragment == null) {
                        FileLogger.warn("PttActivity", "PTTActivity.showMapScreen: mMainFragment is NULL");
                    }
                    else {
                        mMainFragment.setCurrentTab(4);
                    }
                }
                final Location location = LocationConverter.toAndroidLocation(pttpUser.getPosition());
                final Intent intent = new Intent("com.dornefen.ptt.intent.action.SHOW_POSITION");
                intent.putExtra("com.dornefen.ptt.map.activity.extra.DEFAULT_POSITON", location);
                final PTTBaseActivity pttActivity2 = (PTTActivity)this.adapter.hostFragment.getActivity();
                if (pttActivity2 != null) {
                    pttActivity2.localBroadcastManager.sendBroadcast(intent);
                    break;
                }
                break;
            }
            // Callback: the request goes straight to the client and no screen changes.
            case 3: {
                this.adapter.appClient.requestCallback(pttpUser);
                break;
            }
            case 1: {
                // Edit: a user opens a contact detail screen and a group opens the group editor;
                // every path in the labelled block leads to the shared break below.
                Label_0417: {
                    if (!this.isGroup) {
                        final ContactsFragment hostFragment2 = this.adapter.hostFragment;
                        final ContactFragment instance2 = ContactFragment.newInstance(pttpUser);
                        final PTTActivity pttActivity3 = (PTTActivity)hostFragment2.getActivity();
                        if (pttActivity3 != null) {
                            pttActivity3.addFragment(instance2);
                            break Label_0417;
                        }
                        break Label_0417;
                    }
                    else {
                        final ContactsFragment hostFragment3 = this.adapter.hostFragment;
                        final GroupEditFragment createFromGroup = GroupEditFragment.createFromGroup(pttpGroup);
                        final PTTActivity pttActivity4 = (PTTActivity)hostFragment3.getActivity();
                        if (pttActivity4 != null) {
                            pttActivity4.addFragment(createFromGroup);
                            break Label_0417;
                        }
                        break Label_0417;
                    }
                }
                break;
            }
            // Messages: for a group the peer type, uri and name are set directly on a new viewer,
            // while a user goes through newForUser.
            case 2: {
                if (this.isGroup) {
                    final ContactsFragment hostFragment4 = this.adapter.hostFragment;
                    final MessagesViewerFragment instance3 = new MessagesViewerFragment();
                    instance3.peerType = MessagesViewerFragment.PeerType.GROUP;
                    instance3.groupUri = pttpGroup.getUri();
                    instance3.groupName = pttpGroup.getName();
                    final PTTActivity pttActivity5 = (PTTActivity)hostFragment4.getActivity();
                    if (pttActivity5 != null) {
                        pttActivity5.addFragment(instance3);
                        break;
                    }
                    break;
                }
                else {
                    final ContactsFragment hostFragment5 = this.adapter.hostFragment;
                    final MessagesViewerFragment instance4 = MessagesViewerFragment.newForUser(pttpUser);
                    final PTTActivity pttActivity6 = (PTTActivity)hostFragment5.getActivity();
                    if (pttActivity6 != null) {
                        pttActivity6.addFragment(instance4);
                        break;
                    }
                    break;
                }
            }
            // Delete: both paths ask the host fragment to confirm first; a group is passed by uri
            // and a user as the wrapper.
            case 0: {
                if (this.isGroup) {
                    this.adapter.hostFragment.confirmDeleteGroup(pttpGroup.getUri());
                    break;
                }
                this.adapter.hostFragment.confirmDeleteUser(pttpUser);
                break;
            }
        }
        // Dismissal comes after the action, so the dialog also closes for an id that matches no
        // case.
        dialog.dismiss();
    }
    
    public ContactMenuCallback(final ContactListAdapter adapter, final PttpContact contact, final boolean isGroup) {
        this.adapter = adapter;
        this.contact = contact;
        this.isGroup = isGroup;
    }
}
