package app.ui;

import app.attachment.FileLogger;

import com.google.android.material.tabs.TabLayout;

/**
 * Contact list tab listener.
 */
public class ContactListTabListener implements TabLayout.OnTabSelectedListener {

	public final ContactsFragment fragment;

	/**
	 * Create new instance of contact list tab listener.
	 * @param contactsFragment Fragment on which the contact list tab (i.e., this listener) is shown.
	 */
	public ContactListTabListener(ContactsFragment contactsFragment) {
		this.fragment = contactsFragment;
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		// On every tab selection the menu items, the list contents and the empty message are
		// refreshed, in that order.
		FileLogger.debug("ContactListFragment", "onTabSelected: "+tab.getPosition());
		this.fragment.updateMenuItemsForTab(tab.getPosition());
		this.fragment.populateList();
		this.fragment.updateEmptyMessage();
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
	}
}
