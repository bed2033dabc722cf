/*
 * Shows the user's contacts in a list split into All, Users and Groups tabs and keeps it current
 * from broadcast events, tab changes and manual refreshes. populateList is the hub: it refills one
 * shared contacts list from the PttpLib instance according to the selected tab, hands it to
 * ContactListAdapter, and then adjusts the empty-view message and the search item's visibility.
 * The options menu and onActivityResult lead to contact and group creation, editing and deletion,
 * to multi-user calls and to an XDM refresh, mostly by pushing fragments onto the hosting
 * PTTActivity. Static permission flags read in onPttReady decide which menu items
 * onPrepareOptionsMenu leaves visible.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import app.attachment.BroadcastReceiverHelper;
import app.attachment.FileLogger;
import app.callbacks.SearchCloseListener;
import app.click.ContactsActionHandler;
import app.click.GroupListCallable;
import app.click.PttPreferences;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PttpContact;
import com.dornefen.ptt.PttpGroup;
import com.dornefen.ptt.PttpGroupAdvert;
import com.dornefen.ptt.PttpIm;
import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpSettings;
import com.dornefen.ptt.PttpUser;
import com.dornefen.ptt.PttpUserList;
import com.dornefen.ptt.PttpXdmService;
import com.dornefen.ptt.pttp;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.tigoptt.ptt.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Contacts fragment, which list user's contacts.
 */
public class ContactsFragment extends Hilt_ContactsFragment {

	/**
	 * Created on the first populateList call and afterwards cleared and refilled in place, so the
	 * adapter, which receives this same object, always sees the current tab's contents.
	 */
	public List<PttpContact> contacts;
	public ListView contactListView;

	public Menu optionsMenu;
	public SearchView searchView;
	public MenuItem searchMenuItem;
	public PttPreferences prefs;
	public ContactListAdapter adapter;
	public ContactsActionHandler refreshHelper;

	/**
	 * Set only by performRefresh and cleared when a terminal XDM state arrives, so only a refresh
	 * the user asked for produces a success or error snackbar.
	 */
	public boolean refreshPending;

	public TabLayout tabLayout;
	/**
	 * Read by groupAdvertListener as the group to advertise, once for each selected user.
	 */
	public PttpGroup group;

	/**
	 * Kept so the talk-to-many picker opened from the menu can be reached after it has been pushed
	 * onto the activity.
	 */
	public ContactPickerFragment talkToManyFragment;

	/**
	 * Static, so the values read in onPttReady are shared by every instance of this fragment and
	 * used by onPrepareOptionsMenu.
	 */
	public static boolean canAddContacts;
	public static boolean canCreateGroups;

	/**
	 * Registered in onCreateView and unregistered in onDestroy, and each intent it receives goes
	 * to handleBroadcast.
	 */
	public final BroadcastReceiverHelper receiver = new BroadcastReceiverHelper() {
		@Override
		public void onReceive2(Intent intent) {
			handleBroadcast(intent);
		}

		{
			// The instance initializer fills the filter with three native event names, plus the
			// UI-update and XDM state actions, before the receiver is registered.
			this.filter.setPriority(1);

			String intent = PttpModuleJNI.pttp_event_to_str(18);
			this.filter.addAction(intent);

			intent = PttpModuleJNI.pttp_event_to_str(19);
			this.filter.addAction(intent);

			intent = PttpModuleJNI.pttp_event_to_str(32);
			this.filter.addAction(intent);

			// UPDATE_UI and the XDM state action are plain strings that handleBroadcast compares
			// against, so these strings must stay identical in both places.
			this.filter.addAction("UPDATE_UI");
			this.filter.addAction("com.dornefen.ptt.intent.action.XDM_SERVICE_STATE_CHANGED");
		}
	};

	/**
	 * @return Fragment title.
	 */
	@Override
	public String getSubtitle() {
		return DornefenPushToTalk.getStringById(R.string.MainCall_Contacts);
	}

	/**
	 * Back either leaves for the call screen or only collapses an open search.
	 */
	@Override
	public boolean handleKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// When there is no search view or it is iconified, Back returns to the call screen.
			// Otherwise Back only iconifies the search. Both paths return false.
			if (this.searchView == null ||
					this.searchView.isIconified()) {
				PTTActivity activity = getPttActivity();
				if (activity != null) {
					activity.showCallScreen();
				}

			} else {
				this.searchView.setIconified(true);
				this.searchView.onActionViewCollapsed();
			}
			return false;
		default:
			// Other keys are passed to the superclass, but its result is discarded and false is
			// returned.
			super.handleKeyUp(keyCode, event);
			return false;
		}
	}

	/**
	 * Fills the list first, then caches the two permission flags that onPrepareOptionsMenu later
	 * uses to show or hide the add-contact and new-group items.
	 */
	@Override
	public void onPttReady() {
		FileLogger.debug("ContactListFragment", this + ".onReady()");
		super.onPttReady();
		populateList();
		PttpLib ptt = PttpLib.Companion.getInstance(getAppContext());
		// With no settings object, canAddContacts falls back to false, which hides the add-contact
		// item.
		PttpSettings settings = ptt.getSettings();
		//init permission to administer contacts
		canAddContacts = (settings != null)?settings.getBool(76):false;
		//groups creation permission
		canCreateGroups = ptt.isSetting77Enabled();
	}

	/**
	 * Dispatches on the request code once a launched activity returns, and only for RESULT_OK.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		FileLogger.debug("ContactListFragment", "onActivityResult (requestCode="+requestCode+" resultCode="+resultCode+")");
		PttpLib ptt = PttpLib.Companion.getInstance(getAppContext());
		// Any result other than RESULT_OK is dropped here and does not reach the superclass.
		switch (resultCode) {

		case Activity.RESULT_OK:
			switch (requestCode) {
				// Request code 1 mirrors the add-contact menu item: it pushes an empty
				// ContactFragment and refreshes the list.
				case 1:
					// Open contact fragment on new contact creation.
					ContactFragment contactFragment = new ContactFragment();
					PTTActivity activity = (PTTActivity) getActivity();
					if (activity != null) {
						activity.addFragment(contactFragment);
					}

					populateList();
					break;
				case 10:
					// Show new group dialog
					createGroup();
					break;
				case 12:
					// Show delete group confirmation
					String groupUri = (String)intent.getSerializableExtra("group");
					confirmDeleteGroup(groupUri);
					break;
				// Code 11 opens the group editor; findGroup returns a PttpContact, which is cast
				// to PttpGroup for GroupEditFragment.
				case 11:
					String groupUri2 = (String)intent.getSerializableExtra("group");
					PttpContact contact = ptt.findGroup(groupUri2);
					if  (contact != null) {
						GroupEditFragment groupEdit = GroupEditFragment.createFromGroup((PttpGroup)contact);
						activity = (PTTActivity) getActivity();
						if (activity != null) {
							activity.addFragment(groupEdit);
						}
					}
					break;
				case 2:
					String uri = (String)intent.getSerializableExtra("uri");
					PttpUser user = ptt.findUser(uri);
					if (user != null) {
						ContactFragment fragment = ContactFragment.newInstance(user);
						activity = (PTTActivity) getActivity();
						if (activity != null) {
							activity.addFragment(fragment);
						}
					}
					break;
				case 3:
					uri = (String)intent.getSerializableExtra("uri");
					user = ptt.findUser(uri);
					if (user != null) {
						confirmDeleteUser(user);
					}
					break;
				// Unrecognized request codes with RESULT_OK are forwarded to the superclass.
				default:
					super.onActivityResult(requestCode, resultCode, intent);
					break;
			}
			break;
		}
	}

	/*
	 * User picked group creation.
	 * Show group selection/creation fragment.
	 */
	public final void createGroup() {
		// Builds an unsaved native group with empty name and URI, lets the user pick members in
		// ContactPickerFragment, and then hands the group to GroupEditFragment.
		final PttpGroup newGroup = new PttpGroup(PttpModuleJNI.new_PttpGroup__SWIG_1("", ""), true);
		// Sets native flag 0 on the new group to true through the generated binding before any
		// members are chosen.
		PttpModuleJNI.PttpGroup_setFlag__SWIG_1(newGroup.cPtr, newGroup, 0, true);
		ContactPickerFragment fragment = new ContactPickerFragment();
		fragment.title = getString(R.string.Groups_NewGroup);
		fragment.subtitle = getString(R.string.contact_picker_group_members);
		com.mikepenz.iconics.IconicsDrawable builder = new com.mikepenz.iconics.IconicsDrawable(getAppContext());
		builder.icon(CommunityMaterial.Icon.cmd_account_multiple_plus);
		builder.colorRes(R.color.floating_button_icon);
		fragment.actionIcon = builder;
		// The picker starts with whatever members the fresh group already has.
		fragment.setInitSelectedUsers(newGroup.getMembers());
		// The picker stays open after selection, so onUsersChanged is responsible for moving on to
		// the editor.
		fragment.autoClose = false;
		fragment.listener = new ContactPickerFragment.SelectionListener() {
			@Override
			public void onUserToggled(PttpUser user) {
			}

			@Override
			public void onUsersChanged(List<PttpUser> users) {
				// Drops duplicate selections with containsUser, so a selection of A, A, B gives
				// the list A, B.
				PttpUserList list = new PttpUserList();
				for (PttpUser user : users) {
					if (!list.containsUser(user)) {
						list.add(user);
					}
				}
				PttpLib ptt = PttpLib.Companion.getInstance(getAppContext());
				// The current user is added as a member labeled with the Group_Me string unless
				// already present, so a selection of A, B becomes A, B and self.
				PttpUser user = new PttpUser(ptt.getMyContact(), getString(R.string.Group_Me));
				if (!list.containsUser(user)) {
					list.add(user);
				}
					// The member list is written into the native group before the editor opens, so
					// the editor starts with these members.
					PttpModuleJNI.PttpGroup_setMembers(newGroup.cPtr, newGroup, list.swigCPtr, list);
					//show group edit fragment
					GroupEditFragment groupEdit = GroupEditFragment.createFromGroup(newGroup);
					PTTActivity activity = (PTTActivity) getActivity();
					if (activity != null) {
						activity.addFragment(groupEdit);
					}
				}
			};
		//show list with contacts
		PTTActivity activity = (PTTActivity) getActivity();
		if (activity != null) {
			activity.addFragment(fragment);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FileLogger.debug("ContactListFragment", this + ".onCreate()");
		setHasOptionsMenu(true);
		// onCreateView inflates this layout, so it has to be set here, before the view is created.
		this.layoutId = R.layout.contact_list;
	}

	/**
	 * Rebuilds the menu from scratch each time, swapping in a new SearchView while keeping any
	 * text the user had typed.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		FileLogger.debug("ContactListFragment", "ContactListFragment:onCreateOptionsMenu");
		hideKeyboard();
		menu.close();
		menu.clear();
		inflater.inflate(R.menu.menu_contactslist, menu);
		this.optionsMenu = menu;
		updateMenuItemsForTab(this.tabLayout.getSelectedTabPosition());
		// The old query has to be read before the searchView field is replaced a few lines below,
		// or the typed text would be lost.
		CharSequence searchText = null;
		if (this.searchView != null) {
			searchText = this.searchView.getQuery();
		}
		this.searchMenuItem = menu.findItem(R.id.option_search);
		// Both query callbacks pass the text to the adapter's filter and then recompute the empty
		// message, returning false to leave default handling in place.
		this.searchView = (SearchView)this.searchMenuItem.getActionView();
		this.searchView.setOnQueryTextFocusChangeListener(new ActivityFocusListener(this));
		this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String query) {
				adapter.getFilter().filter(query);
				updateEmptyMessage();
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				adapter.getFilter().filter(query);
				updateEmptyMessage();
				return false;
			}
		});
		this.searchView.setOnCloseListener(new SearchCloseListener(this));
		// The Bluetooth item is updated from PTTFragment's static connection and PTT states only
		// on JELLY_BEAN_MR2 or newer.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			updateBluetoothMenuItem(menu.findItem(R.id.option_bluetooth), PTTFragment.connectionState, PTTFragment.pttState);
		}
		// Restores the saved query, then updateSearchVisibility hides search when the list is
		// empty; this needs contacts to have been filled by populateList already.
		setSearchQuery(this.searchView, searchText);
		updateSearchVisibility();
	}

	/**
	 * Returns null if inflation gives no view. Otherwise it wires up the list view and the tabs
	 * and registers the broadcast receiver.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(this.layoutId, container, false);

		FileLogger.debug("ContactListFragment", this + ".onCreateView()");

		if (v == null) {
			return null;
		}

		// Setup the view.
		this.contactListView = (ListView) v.findViewById(R.id.contactListLayout);
		this.contactListView.setHeaderDividersEnabled(true);
		this.contactListView.setItemsCanFocus(true);
		this.contactListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		this.contactListView.setEmptyView(v.findViewById(R.id.empty_view));

		// The tab order set up below (All at position 0, Users at 1, Groups at 2) is what
		// getSelectedTabKind, updateEmptyMessage and updateMenuItemsForTab rely on.
		this.tabLayout = (TabLayout) v.findViewById(R.id.tabs);
		// Below LOLLIPOP the tab bar's scroll flags are cleared, so it does not scroll with the
		// app bar.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
			AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) this.tabLayout.getLayoutParams();
			params.setScrollFlags(0);
			this.tabLayout.setLayoutParams(params);
		}
		TabLayout.Tab allTab = this.tabLayout.newTab();
		allTab.setText(getString(R.string.MainCall_All));
		this.tabLayout.addTab(allTab);
		TabLayout.Tab usersTab = this.tabLayout.newTab();
		usersTab.setText(getString(R.string.MainCall_Users));
		this.tabLayout.addTab(usersTab);
		TabLayout.Tab groupsTab = this.tabLayout.newTab();
		groupsTab.setText(getString(R.string.MainCall_Groups));
		this.tabLayout.addTab(groupsTab);
		// The listener is attached only after all three tabs are added, so adding them does not
		// invoke it.
		ContactListTabListener tabListener = new ContactListTabListener(this);
		this.tabLayout.addOnTabSelectedListener(tabListener);

		// This registration pairs with the unregister call in onDestroy.
		this.receiver.register(this, "ContactListFragment");

		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		FileLogger.debug("ContactListFragment", this + ".onDestroy()");
		this.receiver.unregister(this);
	}

	/**
	 * Show dialog, which asks for user confirmation to delete selected
	 * contact.
	 *
	 * @param user User to delete.
	 */
	public void confirmDeleteUser(final PttpUser user) {
		// Does nothing when the fragment is detached. Otherwise it shows an OK/Cancel dialog
		// naming the user, and OK goes to DialogActionListener.
		if (getActivity() != null) {
			MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
			builder.content(String.format(this.getResources().getString(R.string.ContactList_DeleteOneConfirmation), user.getName()));
			builder.positiveText(android.R.string.ok);
			builder.negativeText(android.R.string.cancel);
			builder.onPositive(new DialogActionListener(this, user, 1));
			builder.show();
		}
	}

	/**
	 * Ask confirmation for group deletion
	 * @param groupUri group id
	 */
	public void confirmDeleteGroup(final String groupUri) {
		androidx.fragment.app.FragmentActivity context = getActivity();
		if (context != null) {
            //get PttpLib instance
            PttpLib ptt = PttpLib.Companion.getInstance(getAppContext());
            //get proper group with name
			PttpContact contact = ptt.findGroup(groupUri);
			MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
			// If the URI matches no group, the message is formatted with an empty name, but the
			// dialog is still shown and OK still passes the URI to DeleteGroupCallback.
			builder.content(String.format(this.getResources().getString(R.string.Groups_DeleteGroup), (contact!=null)?contact.getName():""));
			//positive button
			builder.positiveText(android.R.string.ok);
			//negative button
			builder.negativeText(android.R.string.cancel);
			//attach click listener
			builder.onPositive(new DeleteGroupCallback(this, ptt, groupUri));
			//show modal dialog
			builder.show();
		}
	}

    /**
     * Hides the soft keyboard using the focused view's window token, and is called before menu
     * creation and whenever a non-search empty message is shown.
     */
    public void hideKeyboard() {
        FileLogger.debug("ContactListFragment", "[xxx] hiding keyboard");
        InputMethodManager imm = (InputMethodManager) DornefenPushToTalk.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
        Activity activity = getPttActivity();
        View v = activity != null ? activity.getCurrentFocus() : null;
        // With no activity or no focused view, a new View is created, so there is still an object
        // to ask for a window token.
        if (v == null) {
            v = new View(activity);
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
	 * Fill contacts list with contacts of proper type depending on currently selected tab.
	 */
	public void populateList() {
		// Picks the data source by tab and refills the shared list, then either attaches the
		// adapter for the first time or refreshes it, and finally updates search visibility.
		FileLogger.debug("ContactListFragment", "populateList");
		// If contact list is not created yet, get contacts from library.
		PttpLib ptt = PttpLib.Companion.getInstance(getAppContext());

		// The first call loads all contacts, whatever tab is selected.
		if (this.contacts == null) {
			this.contacts = ptt.getContacts();
		} else {
			// Users tab (kind 0) loads ptt.getUsers(); the groups and all branches follow.
			if (getSelectedTabKind() == 0) {
				List<PttpUser> users = ptt.getUsers();
				this.contacts.clear();
				this.contacts.addAll(users);
			} else if (getSelectedTabKind() == 1) {
                pttp pttpInstance = ptt.getPttp();
                List<PttpGroup> groups = null;
                if (pttpInstance != null) {
					// Group lists are built by GroupListCallable on the pttp executor; the empty
					// list is the value passed as the fallback result.
					groups = (List<PttpGroup>) pttpInstance.runOnExecutor(new GroupListCallable(pttpInstance), (Object) Collections.<PttpGroup>emptyList());
				}
                // A null result or a missing pttp instance both end as an empty list, so the list
                // is cleared rather than left with stale entries.
                List<PttpContact> groupList = new ArrayList<>(groups == null ? Collections.<PttpContact>emptyList() : groups);
				this.contacts.clear();
				this.contacts.addAll(groupList);
			}else{
				this.contacts.clear();
				this.contacts.addAll(ptt.getContacts());
			}
		}
		// The empty message is set before the adapter is touched, so it already reflects the
		// refilled list.
		updateEmptyMessage();

		//set adapter on list view
		if (this.contactListView.getAdapter() == null) {
			// The adapter is created once and reused if the list view ever loses it.
			if (this.adapter == null) {
				this.adapter = new ContactListAdapter(getActivity(), this.contacts, this, pttService, ptt);
			}
			this.contactListView.setAdapter(this.adapter);
		} else {
			//refresh list when adapter is already set
			if (this.searchView == null ||
					this.searchView.getQuery().length() == 0) {
				// With no search text, the adapter is pointed at the shared list as both its
				// visible and unfiltered data.
				this.adapter.contacts = this.contacts;
				this.adapter.allContacts = this.contacts;
				// Every new URI gets a false entry in contactStates; existing entries, for example
				// ones set to true, are kept.
				for (PttpContact contact : this.adapter.allContacts) {
					if (this.adapter.contactStates.get(contact.getUri()) == null) {
						this.adapter.contactStates.put(contact.getUri(), false);
					}
				}
				this.adapter.notifyDataSetChanged();
			} else {
				// With a query active, refiltering the new data keeps the visible list consistent
				// with the search box.
				this.adapter.getFilter().filter(this.searchView.getQuery());
			}
		}

		// Runs on every populateList path, so search hides itself as soon as a tab yields no
		// contacts.
		updateSearchVisibility();
	}

	/**
	 * @return Kind of currently selected tab: 0 - users, 1 - groups, 2 - all contacts.
	 */
	public final int getSelectedTabKind() {
		// Maps tab position to kind: position 1 gives 0 (users), position 2 gives 1 (groups), and
		// position 0 or no selection gives 2 (all).
		if (this.tabLayout.getSelectedTabPosition() == 1) {
			return 0;
		} else if (this.tabLayout.getSelectedTabPosition() == 2) {
			return 1;
		} else {
			return 2;
		}
	}

	/**
	 * Update the empty message according to contacts list: if it is empty and whether the search
	 * is performed or not.
	 */
	public final void updateEmptyMessage() {
		// Counts as searching only when the search item exists, is visible and holds text; a
		// hidden search item means a tab message even if text remains.
		boolean isSearchOn = this.searchMenuItem != null && this.searchMenuItem.isVisible() && searchView.getQuery().length() > 0;
		TextView empty_view = (TextView) findChildView(R.id.message);
		if (empty_view == null) {
			return;
		}
		if (isSearchOn) {
			empty_view.setText(R.string.search_no_results);
		} else {
			// In the non-search branch the keyboard is hidden before the tab-specific message is
			// shown.
			hideKeyboard();
			// Goes by raw tab position, not by getSelectedTabKind: 1 shows the no-users text, 2
			// the no-groups text, anything else the no-contacts text.
			if (this.tabLayout.getSelectedTabPosition() == 1) {
				empty_view.setText(R.string.ContactList_NoUsers);
			} else if (this.tabLayout.getSelectedTabPosition() == 2) {
				empty_view.setText(R.string.ContactList_NoGroups);
			} else {
				empty_view.setText(R.string.ContactList_NoContacts);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (this.optionsMenu != null) {
			this.optionsMenu.close();
		}

		// Items with a submenu are consumed here, so the submenu opens without reaching the
		// switch.
		if(menuItem.hasSubMenu()) {
			return true;
		}

		// Add-contact breaks out to the final return true, the other known items return true
		// directly, and unknown ids return false.
		switch (menuItem.getItemId()) {
		case R.id.option_addcontact:

			// Open contact fragment on new contact creation.
			ContactFragment contactFragment = new ContactFragment();
			PTTActivity activity = (PTTActivity) getActivity();
			if (activity != null) {
				activity.addFragment(contactFragment);
			}

			populateList();
			break;
		case R.id.option_newgroup:
			createGroup();
			return true;
		case R.id.option_refresh:
			performRefresh();
			return true;
		case R.id.option_talktomany:

			// The talk-to-many picker limits its selection to the max_adhoc_group_size preference,
			// 60 when unset, and its result is handled by talkToManyListener.
			int maxMembers = prefs.preferences.getInt("max_adhoc_group_size", 60);
			this.talkToManyFragment = new ContactPickerFragment();
			this.talkToManyFragment.title = this.pttService.getResources().getString(R.string.ContactList_TalkToMany);
			this.talkToManyFragment.subtitle = this.pttService.getResources().getString(R.string.ContactList_SelectContacts);
			this.talkToManyFragment.actionText = this.pttService.getResources().getString(R.string.ContactList_Call);
			this.talkToManyFragment.listener = this.talkToManyListener;
			this.talkToManyFragment.selectionLimit = maxMembers;
			this.talkToManyFragment.autoClose = false;

			activity = (PTTActivity) getActivity();
			if (activity != null) {
				activity.addFragment(this.talkToManyFragment);
			}

			return true;
		default:
			return false;
		}
		return true;
	}

	/**
	 * Show the search menu item only when the list has contacts; otherwise update the empty message.
	 */
	public final void updateSearchVisibility() {
		// Expects contacts to be non-null, so populateList has to have run first.
		boolean showSearch = this.contacts.size() > 0;

		if (this.searchMenuItem != null) {
			this.searchMenuItem.setVisible(showSearch);
		}
		if (!showSearch) {
			updateEmptyMessage();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		FileLogger.debug("ContactListFragment", this + ".onPause()");

		// Paired with registerReceiver in onResume, so the refresh helper receives only while the
		// fragment is resumed.
		if (this.refreshHelper != null) {
			this.refreshHelper.unregisterReceiver();
		}

	}

	/**
	 * Runs after updateMenuItemsForTab and can only hide items through the permission flags; for
	 * example, on the Users tab the add-contact item is hidden when canAddContacts is false.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if (menu == null) {
			return;
		}

		// Users tab gates only add-contact, Groups tab gates only new-group, and the All tab gates
		// both.
		if (getSelectedTabKind() == 0) {
			MenuItem addContact1 = menu.findItem(R.id.option_addcontact);
			if (addContact1 != null) {
				addContact1.setVisible(canAddContacts);
			}
		}else if (getSelectedTabKind() == 1){
			MenuItem newGroup = menu.findItem(R.id.option_newgroup);
			if (newGroup != null) {
				newGroup.setVisible(canCreateGroups);
			}
			}
		else{
			MenuItem addContact1 = menu.findItem(R.id.option_addcontact);
			if (addContact1 != null) {
				addContact1.setVisible(canAddContacts);
			}
			MenuItem newGroup = menu.findItem(R.id.option_newgroup);
			if (newGroup != null) {
				newGroup.setVisible(canCreateGroups);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		FileLogger.debug("ContactListFragment", this + ".onResume()");

		if (this.refreshHelper != null) {
			this.refreshHelper.registerReceiver();
		}

	}

	/**
	 * Set visibility of the top menu items based on currently selected tab.
	 *
	 * @param tabKind position of the selected tab
	 */
	public void updateMenuItemsForTab(int tabKind) {
		// Does nothing until onCreateOptionsMenu has stored the menu, and is called with a raw tab
		// position.
		if (this.optionsMenu == null) {
			return;
		}

		MenuItem addContact = this.optionsMenu.findItem(R.id.option_addcontact);
		MenuItem talkToMany = this.optionsMenu.findItem(R.id.option_talktomany);
		MenuItem newGroup = this.optionsMenu.findItem(R.id.option_newgroup);

		// Position 0 (All) shows all three items, 1 (Users) hides new-group, 2 (Groups) hides
		// add-contact and talk-to-many, and any other value changes nothing here.
		switch (tabKind) {
		case 0:
			if (addContact != null) {
				addContact.setVisible(true);
			}
			if (talkToMany != null) {
				talkToMany.setVisible(true);
			}
			if (newGroup != null) {
				newGroup.setVisible(true);
			}
			break;

		case 1:
			if (addContact != null) {
				addContact.setVisible(true);
			}
			if (talkToMany != null) {
				talkToMany.setVisible(true);
			}
			if (newGroup != null) {
				newGroup.setVisible(false);
			}
			break;

		case 2:
			if (addContact != null) {
				addContact.setVisible(false);
			}
			if (talkToMany != null) {
				talkToMany.setVisible(false);
			}
			if (newGroup != null) {
				newGroup.setVisible(true);
			}
			break;
		}

		// Setting 75 overrides the switch: when it is disabled, talk-to-many is hidden on every
		// tab.
		if(!PttpLib.Companion.getInstance(getAppContext()).isSetting75Enabled() && talkToMany != null) {
			talkToMany.setVisible(false);
		}
	}

	/**
	 * Callback called when user completes multi-user call selection.
	 */
	public ContactPickerFragment.SelectionListener talkToManyListener = new ContactPickerFragment.SelectionListener() {
		/**
		 * Triggered when user adds or removes user in contacts picker
		 * to list used in multi-user call.
		 *
		 * @param user toggled user
		 */
		@Override
		public void onUserToggled(PttpUser user) {
		}

		// Receives the final selection from the talk-to-many picker opened in
		// onOptionsItemSelected.
		@Override
		public void onUsersChanged(List<PttpUser> users) {
			PTTActivity activity = getPttActivity();
			// An empty selection with an activity present only clears the fragment stack, and no
			// call is placed.
			if (users.isEmpty() && activity != null) {
				activity.resetFragmentStack();
			} else {
				FileLogger.debug("ContactListFragment", "Num of selected contacts: " + users.size());
				// The selection is copied into a new list before the fragment stack is reset and
				// callUsers is invoked, then the call screen is shown.
				final List<PttpUser> selected = new LinkedList<PttpUser>();
				selected.addAll(users);
				if (activity != null) {
					activity.resetFragmentStack();
				}
				PttpLib.Companion.getInstance(getAppContext()).callUsers(selected);

				activity = (PTTActivity) getActivity();
				if (activity != null) {
					activity.showCallScreen();
				}
			}
		}
	};


	/**
	 * Callback that sends a group advert to the selected users.
	 */
	public ContactPickerFragment.SelectionListener groupAdvertListener = new ContactPickerFragment.SelectionListener() {

		/**
		 * Triggered when user adds or removes user in contacts picker.
		 *
		 * @param user toggled user
		 */
		@Override
		public void onUserToggled(PttpUser user) {
		}

		/**
		 * Triggered when creating the advert
		 * @param users users selected
		 */
		@Override
        public void onUsersChanged(List<PttpUser> users) {
            // An empty selection sends nothing and shows no snackbar.
            if (users.isEmpty()) {
                return;
            }

            // Send a group advert to selected users.
            PttpLib ptt = PttpLib.Companion.getInstance(getAppContext());
            PttpGroup group;
            boolean sent = false;
            for (PttpUser user : users) {
                // The group field is read again on each iteration, so every advert carries the
                // field's value at that moment.
                group = ContactsFragment.this.group;
                // The IM service is fetched for each user. Users are skipped while it is null, and
                // the snackbar appears only if at least one advert was sent.
                PttpIm im = ptt.getIm();
                if (im == null) {
                    continue;
                }
                PttpGroupAdvert groupAdvert = new PttpGroupAdvert(user, group);
                im.send(groupAdvert);
                sent = true;
            }
            if (sent) {
                showSnackBarResource(R.string.Groups_GroupsAdvertisementSent);
            }
        }
	};

	/**
	 * Ignores every intent until pttService is set. List events repopulate the list, while XDM
	 * state changes finish a refresh.
	 */
	private void handleBroadcast(Intent intent) {
		String action = intent.getAction();
		FileLogger.debug("ContactListFragment", this + ".handleBroadcast(): received action " + action);

		if (this.pttService == null) {
			FileLogger.debug("ContactListFragment", this + ".handleBroadcast(): ptt is null, doing nothing");
			return;
		}

		// The three native event names are recomputed here and must stay the same codes that the
		// receiver's filter registered.
		if (PttpModuleJNI.pttp_event_to_str(18).equals(action)
				|| PttpModuleJNI.pttp_event_to_str(19).equals(action)
				|| PttpModuleJNI.pttp_event_to_str(32).equals(action)
				|| "UPDATE_UI".equals(action)) {
			populateList();
		} else if ("com.dornefen.ptt.intent.action.XDM_SERVICE_STATE_CHANGED".equals(action)) {
			// A missing state extra defaults to 0 and is then checked like any other value by
			// PttpXdmState_isTerminal.
			int value = intent.getIntExtra("com.dornefen.ptt.intent.extra.SERVICE_STATE", 0);
			// Non-terminal states are ignored, so the dialog stays up and refreshPending stays set
			// until a terminal state arrives.
			if (PttpModuleJNI.PttpXdmState_isTerminal(value)) {
				boolean success = PttpModuleJNI.PttpXdmState_isSuccess(value);
				this.progressDialog.dismiss();
				if (success) {
					// A successful sync not started by performRefresh still repopulates the list,
					// just without a snackbar.
					if (this.refreshPending) {
						showSnackBarResource(R.string.Xdms_List_Refreshed);
					}

					populateList();
				} else if (this.refreshPending) {
					showSnackBarResource(R.string.Xdms_List_RefreshedError);
				}

				// Cleared on every terminal state, success or failure, so the next unrequested
				// sync stays silent.
				this.refreshPending = false;
			}
		}
	}

	/**
	 * Forces list refresh
	 */
	private void performRefresh() {
		// Starts an XDM synchronize behind a progress dialog; the outcome arrives later through
		// handleBroadcast.
		PttpLib ptt = PttpLib.Companion.getInstance(getAppContext());
		// refreshPending is set before synchronize, so the resulting terminal broadcast reports to
		// the user. The progress dialog is dismissed by that broadcast in handleBroadcast, or here
		// when no XDM service is available.
		this.refreshPending = true;
		this.progressDialog.setMessage(getString(R.string.Xdms_List_Refreshing));
		this.progressDialog.show();

		PttpXdmService service = ptt.getXdmService();
		if (service != null) {
			service.synchronize();
		} else {
			this.progressDialog.dismiss();
			this.refreshPending = false;
			showSnackBarResource(R.string.Xdms_List_RefreshedError);
		}
	}
}
