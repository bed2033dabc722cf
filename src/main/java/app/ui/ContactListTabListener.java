package app.ui;

import app.attachment.FileLogger;

import com.google.android.material.tabs.TabLayout;

/**
 * Contact list tab listener.
 */
public class ContactListTabListener implements TabLayout.d_2 {

	public final ContactsFragment fragment;

	/**
	 * Create new instance of contact list tab listener.
	 * @param contactsFragment Fragment on which the contact list tab (i.e., this listener) is shown.
	 */
	public ContactListTabListener(ContactsFragment contactsFragment) {
		this.fragment = contactsFragment;
	}

	@Override
	public void c(TabLayout.g_2 tab) {
		// On every tab selection the menu items, the list contents and the empty message are
		// refreshed, in that order.
		FileLogger.debug("ContactListFragment", "onTabSelected: "+tab.d);
		this.fragment.updateMenuItemsForTab(tab.d);
		this.fragment.populateList();
		this.fragment.updateEmptyMessage();
	}

	@Override
	public void a(TabLayout.g_2 tab) {
	}

	@Override
	public void b(TabLayout.g_2 tab) {
	}
}
