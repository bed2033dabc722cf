/*
 * Lets the user pick contacts from the library's user list, shown as a searchable, checkable list.
 * onCreate sets the layout, onCreateView binds the views and registers a broadcast receiver, and
 * onPttReady builds the ContactAdapter from the current users and the preset selection.
 * ContactAdapter keeps every user as a ContactItem and shows the subset chosen by its UserFilter.
 * Checkbox changes, the select-all menu items and the optional selection limit all go through
 * setItemChecked, which keeps selectedCount in step and notifies the SelectionListener. When the
 * receiver gets the event string for 19, the items are rebuilt from the current users.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SearchView;

import app.attachment.BroadcastReceiverHelper;
import app.attachment.FileLogger;
import app.attachment.IconFactory;
import app.click.ClickAction;
import app.click.ViewClickDispatcher;
import text.ContactSubtitles;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PTTBaseActivity;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.PttpUser;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.tigoptt.ptt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ContactPickerFragment extends PTTFragment {

    // UI elements
    public ListView listView;
    public Button actionButton;
    public FloatingActionButton floatingButton;
    public SearchView searchView;
    // List adapter
    public ContactAdapter adapter;
    // Extra data
    public String title = "";
    public String subtitle = "";
    public String actionText = "";
    public Drawable actionIcon;
    /**
     * Users to pre-check, set through setInitSelectedUsers. It is read only when onPttReady builds
     * the adapter, so it must be set before that.
     */
    public List<PttpUser> selectedUsers;
    public SelectionListener listener;
    /**
     * Maximum number of checked contacts, where -1 means no limit. It is compared with
     * selectedCount before another item may be checked.
     */
    public int selectionLimit = -1;
    /**
     * Changed by setItemChecked and recounted by updateItems.
     */
    public int selectedCount = 0;
    /**
     * When false, checkboxes lose their button drawable, the select-all and deselect-all menu
     * items are hidden, and a toggle can reset the fragment stack.
     */
    public boolean selectAllVisible = true;
    /**
     * Only together with selectAllVisible set to false does this make a toggle reset the
     * activity's fragment stack before the listener is called.
     */
    public boolean autoClose = true;

    @Override
    public void onPttReady() {
        super.onPttReady();
        PttpLib app = PttpLib.Companion.getInstance(getAppContext());
        // The search listener, the select-all handlers and the broadcast receiver use adapter
        // without a null check, so they depend on this line having run.
        adapter = new ContactAdapter(getActivity(), app.getUsers(), selectedUsers, listView);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(adapter);
        // One dispatcher in mode 1 serves both the text button and the floating button.
        ViewClickDispatcher clickListener = new ViewClickDispatcher(this, 1);
        actionButton.setOnClickListener(clickListener);
        floatingButton.setOnClickListener(clickListener);
        PTTBaseActivity app2 = getPttActivity();
        if (app2 != null) {
            app2.setActionBarTitle(title);
        }
    }

    /**
     * String constant for log messages.
     */
    private static final String TAG = "ContactPickerFragment";

    /**
     * Inner class, so it reads and writes the fragment's selectedCount, selectionLimit and flags
     * directly. allItems holds every user; visibleItems is the filtered subset that positions
     * index into.
     */
    public class ContactAdapter extends BaseAdapter implements Filterable {

        public List<ContactItem> allItems;
        public List<ContactItem> visibleItems;
        public Context context;
        public ContactPickerFragment.ContactAdapter.UserFilter userFilter;
        public ListView listView;
        /**
         * Ids of users to pre-check. Only the keys matter (the values are empty strings), and
         * every updateItems rebuild consults it again.
         */
        public HashMap<String, String> initialSelection;

        @Override
        public int getCount() {
            return visibleItems.size();
        }

        @Override
        public Object getItem(int idx) {
            return visibleItems.get(idx);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position in visibleItems, so it changes whenever the filter result
            // changes.
            return position;
        }

        @Override
        public View getView(int idx, View reuseView, ViewGroup parent) {
            // A fresh row is inflated on every call and reuseView is ignored, so each call creates
            // new views and listeners.
            final ContactItem item = visibleItems.get(idx);
            PttpLib app = PttpLib.Companion.getInstance(ContactPickerFragment.this.getAppContext());
            RelativeLayout ctr = (RelativeLayout) LayoutInflater.from(this.context)
                    .inflate(R.layout.contact_selection_list_item, parent, false);
            TextView title = ctr.findViewById(R.id.title);
            title.setText(item.user.getName());
            TextView subtitle = ctr.findViewById(R.id.subtitle);
            subtitle.setText(ContactSubtitles.forContact(item.user,
                    ContactPickerFragment.this.getAppContext(), app));
            View icon = ctr.findViewById(R.id.icon);
            icon.setBackgroundDrawable(IconFactory.getContactIcon(item.user));
            AppCompatCheckBox checkbox = ctr.findViewById(R.id.checkbox);
            // The item keeps a reference to its checkbox so setItemChecked can update it when
            // called from the menu; it points to the row built most recently for that item.
            item.checkBox = checkbox;
            // The state is set before the change listener is attached, so restoring it does not
            // call setItemChecked.
            checkbox.setChecked(item.checked);
            if (!ContactPickerFragment.this.selectAllVisible) {
                checkbox.setButtonDrawable(null);
            }

            // Row taps are handled by a ClickAction given this checkbox and mode 2.
            ctr.setOnClickListener(new ClickAction(checkbox, 2));
            // The listener holds idx as an index into the current visibleItems. A new filter
            // result calls notifyDataSetChanged, which rebuilds the rows with fresh indexes.
            checkbox.setOnCheckedChangeListener(new CheckedChangeListener(this, idx, checkbox));
            return ctr;
        }

        public ContactAdapter(Context context, List<PttpUser> users,
                List<PttpUser> selectionUsers, ListView listView) {

            allItems = new ArrayList<>();
            initialSelection = new HashMap<>();

            this.context = context;
            this.listView = listView;
            // A null selection leaves initialSelection empty, so nothing starts checked.
            if (selectionUsers != null) {
                Iterator selectionIt = selectionUsers.iterator();
                while (selectionIt.hasNext()) {
                    PttpUser u = (PttpUser) selectionIt.next();
                    initialSelection.put(u.getId(), "");
                }
            }
            // Fills allItems and selectedCount from the users and the initial selection, and makes
            // every item visible.
            updateItems(users);
        }

        @Override
        public Filter getFilter() {
            // The filter is created once, on first request, and reused for every query.
            if (userFilter == null) {
                userFilter = new UserFilter();
            }
            return userFilter;
        }

        public class UserFilter extends Filter {

            @Override
            public Filter.FilterResults performFiltering(final CharSequence constraint) {
                FileLogger.debug(ContactPickerFragment.TAG,
                        "UserFilter.performFiltering "
                        + constraint.toString());
                final Filter.FilterResults filterResults = new Filter.FilterResults();
                // An empty constraint returns allItems itself rather than a copy, so visibleItems
                // and allItems become the same list again.
                if (constraint.length() > 0) {
                    final ArrayList<ContactPickerFragment.ContactItem> foundItems
                            = new ArrayList<ContactPickerFragment.ContactItem>();
                    for (int idx = 0; idx < allItems.size(); idx++) {
                        final ContactPickerFragment.ContactItem contactItem
                                = allItems.get(idx);
                        // Case-insensitive substring match on the name. For example, the query
                        // "an" matches "Daniel" because "DANIEL" contains "AN".
                        boolean visible
                                = contactItem.user.getName().toUpperCase()
                                .contains(constraint.toString().toUpperCase());
                        if (visible || constraint.toString().isEmpty()) {
                            foundItems.add(contactItem);
                        }
                    }
                    filterResults.count = foundItems.size();
                    filterResults.values = foundItems;
                } else {
                    filterResults.count = allItems.size();
                    filterResults.values = allItems;
                }
                return filterResults;
            }

            @Override
            public void publishResults(final CharSequence constraint,
                    final Filter.FilterResults filterResults) {
                // Swaps the shown list. The checked flags live on the shared ContactItem objects,
                // so they survive a search.
                visibleItems = (List<ContactPickerFragment.ContactItem>) filterResults.values;
                notifyDataSetChanged();
            }
        }

        /**
         * Walks indexes up to allItems.size(), but setItemChecked reads visibleItems. It stops at
         * the first false result, which comes from an index past the visible list or from the
         * selection limit. Example: limit 3 and five items with only index 4 checked; select-all
         * checks index 0 (count 2) and index 1 (count 3), then index 2 is refused and the loop
         * ends.
         */
        public static void setAllItemsChecked(final ContactPickerFragment.ContactAdapter adapter,
                final boolean allChecked) {
            for (int idx = 0; idx < adapter.allItems.size(); idx++) {
                if (!adapter.setItemChecked(idx, allChecked, true)) {
                    break;
                }
            }
        }

        /**
         * Returns false when idx is outside visibleItems or the limit blocks a new check, and true
         * otherwise, including when the state already matches. A false result makes
         * CheckedChangeListener toggle the checkbox back.
         */
        public boolean setItemChecked(final int idx, final boolean checked,
                final boolean updateCheckbox) {
            if (visibleItems.size() <= idx) {
                return false;
            }
            if (visibleItems.get(idx).checked == checked) {
                return true; // nothing changes
            }
            // Only new checks are limited; unchecking is always allowed. Example: with limit 2 and
            // selectedCount 2, a third check is refused and a snackbar names the limit.
            if (ContactPickerFragment.this.selectionLimit != -1 && checked) {
                ContactPickerFragment contactPickerFragment = ContactPickerFragment.this;
                if (contactPickerFragment.selectedCount >= contactPickerFragment.selectionLimit) {
                    contactPickerFragment.showSnackBar(contactPickerFragment.getString(
                            R.string.contact_picker_selection_count_limit_warning, contactPickerFragment.selectionLimit));
                    return false;
                }
            }
            // The counter follows item.checked, which a search does not shift.
            final boolean wasChecked = visibleItems.get(idx).checked;
            // Equal states returned earlier, so exactly one branch applies here: a check adds one
            // and an uncheck removes one.
            if (checked && !wasChecked) {
                ContactPickerFragment.this.selectedCount++;
            } else if (!checked && wasChecked) {
                ContactPickerFragment.this.selectedCount--;
            }

            final ContactPickerFragment.ContactItem item = visibleItems.get(idx);
            item.checked = checked;
            // When the change came from the checkbox itself, updateCheckbox is false, so
            // setChecked is not called on that checkbox again.
            if (updateCheckbox && item.checkBox != null) {
                item.checkBox.setChecked(checked);
            }
            // With the selection UI hidden and autoClose set, a toggle acts as a single pick: the
            // fragment stack is reset before the listener hears of the user.
            if (null != ContactPickerFragment.this.listener) {
                if (!ContactPickerFragment.this.selectAllVisible
                        && ContactPickerFragment.this.autoClose) {
                    final PTTActivity app = ContactPickerFragment.this.getPttActivity();
                    if (null != app) {
                        app.resetFragmentStack();
                    }
                }
                ContactPickerFragment.this.listener.onUserToggled(item.user);
            }
            return true;
        }

        /**
         * Rebuilds every item from scratch, so checks made in the list are lost and only users in
         * initialSelection come back checked. selectedCount is recounted to match. Any active
         * search filter is dropped because visibleItems is reset to allItems.
         */
        public void updateItems(final List<PttpUser> newUsers) {
            allItems.clear();
            ContactPickerFragment.this.selectedCount = 0;

            for (PttpUser u : newUsers) {
                ContactItem item = new ContactItem(u);
                FileLogger.debug(ContactPickerFragment.TAG,
                        "check mInitSelectedRecords " + u.getId() + "  " +
                                initialSelection.containsKey(u.getId()));
                if (initialSelection.containsKey(u.getId())) {
                    item.checked = true;
                    ContactPickerFragment.this.selectedCount++;
                }
                allItems.add(item);
            }
            visibleItems = allItems;
            notifyDataSetChanged();
        }
    }

    /**
     * Receives selection changes; setItemChecked calls onUserToggled once for each item whose
     * state changes.
     */
    public static interface SelectionListener {
        public void onUsersChanged(List<PttpUser> users);
        public void onUserToggled(PttpUser user);
    }

    /**
     * Per-user row state. checked is the source of truth; checkBox is only the last view bound to
     * the item and may be null before the first getView.
     */
    public class ContactItem {
        public AppCompatCheckBox checkBox;
        public boolean checked = false;
        public PttpUser user;

        public ContactItem(final PttpUser user) {
            this.user = user;
        }
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        // onCreateView reads layoutId, and it runs after onCreate.
        layoutId = R.layout.contact_picker;
    }

    /**
     * Must be called before onPttReady builds the adapter. A null list throws at the log line.
     */
    public void setInitSelectedUsers(List<PttpUser> users) {
        FileLogger.debug(TAG, "setInitSelectedRecords " + users.size());
        selectedUsers = users;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        FileLogger.debug(TAG, "ContactPickerFragment:onCreateOptionsMenu");

        menu.clear(); // This is needed to prevent duplicate items
        inflater.inflate(R.menu.menu_contact_picker, menu);

        if (!selectAllVisible) {
            menu.findItem(R.id.option_select_all).setVisible(false);
            menu.findItem(R.id.option_deselect_all).setVisible(false);
        }
        // The query is saved before the search view is replaced, then restored into the new view
        // by setSearchQuery, so recreating the menu keeps the search text.
        CharSequence query = null;
        if (null != searchView) {
            query = searchView.getQuery();
        }
        searchView = (androidx.appcompat.widget.SearchView) menu.findItem(R.id.option_search).getActionView();

        // icon for select all
        MenuItem selectAllMenuItem = menu.findItem(R.id.option_select_all);
        com.mikepenz.iconics.IconicsDrawable selectAllIconDrawable = new com.mikepenz.iconics.IconicsDrawable(getContext());
        selectAllIconDrawable.icon(CommunityMaterial.Icon.cmd_checkbox_multiple_marked);
        selectAllIconDrawable.colorRes(R.color.white);
        selectAllIconDrawable.sizeDp(24);
        selectAllMenuItem.setIcon(selectAllIconDrawable);

        // icon for deselect all
        MenuItem deselectAllMenuItem = menu.findItem(R.id.option_deselect_all);
        com.mikepenz.iconics.IconicsDrawable deselectAllIconDrawable = new com.mikepenz.iconics.IconicsDrawable(getContext());
        deselectAllIconDrawable.icon(CommunityMaterial.Icon.cmd_checkbox_multiple_blank_outline);
        deselectAllIconDrawable.colorRes(R.color.white);
        deselectAllIconDrawable.sizeDp(24);
        deselectAllMenuItem.setIcon(deselectAllIconDrawable);

        searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView
                .OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(final String query) {
                (adapter.getFilter()).filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(final String newText) {
                return false;
            }
        });
        setSearchQuery(searchView, query);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View view = inflater.inflate(layoutId, container, false);
        if (view == null) {
            return null;
        }
        listView = view.findViewById(R.id.contact_list_view);
        actionButton = view.findViewById(R.id.action_button);
        View actionButtons = view.findViewById(R.id.action_buttons_layout);
        floatingButton = view.findViewById(R.id.floating_button);
        TextView subtitleText = view.findViewById(R.id.subtitle);
        subtitleText.setText(subtitle);
        listView.setItemsCanFocus(true);
        // Paired with the unregister call in onDestroy.
        broadcastReceiver.register(this, TAG);

        // Empty action text hides the whole action button row, and a null icon hides the floating
        // button. Callers therefore set these fields before the view is created.
        if (actionText.isEmpty()) {
            actionButtons.setVisibility(View.GONE);
        } else {
            actionButton.setText(actionText);
        }

        if (actionIcon == null) {
            floatingButton.setVisibility(View.GONE);
        } else {
            floatingButton.setImageDrawable(actionIcon);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        broadcastReceiver.unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Items not handled here are left to the other fragments.
        if (!item.hasSubMenu()) {
            // Items with a submenu skip the switch and are reported as handled.
            switch (item.getItemId()) {
                case R.id.option_deselect_all:
                    ContactPickerFragment.ContactAdapter.setAllItemsChecked(adapter, false);
                    break;
                case R.id.option_select_all:
                    ContactPickerFragment.ContactAdapter.setAllItemsChecked(adapter, true);
                    break;
                default:
                    return false;
            }
        }
        return true;
    }

    /**
     * Listens, at priority 1, for the event string the native module gives for 19, and rebuilds
     * the contact list when it arrives.
     */
    public final BroadcastReceiverHelper broadcastReceiver = new BroadcastReceiverHelper() {
        {
            filter.setPriority(1);
            filter.addAction(PttpModuleJNI.pttp_event_to_str(19));
        }

        @Override
        public void onReceive2(Intent intent) {
            final String action = intent.getAction();
            FileLogger.debug(TAG, ContactPickerFragment.this + ".handleBroadcast(): received"
                    + " action " + action);
            // Without a service the broadcast is only logged, and the adapter is not touched.
            if (null == ContactPickerFragment.this.pttService) {
                FileLogger.debug(TAG, ContactPickerFragment.this + ".handleBroadcast(): ptt is"
                        + " null, doing nothing");
                return;
            }
            if (action.equals(PttpModuleJNI.pttp_event_to_str(19))) {
                final PttpLib app = PttpLib.Companion.getInstance(ContactPickerFragment.this.getAppContext());
                // updateItems drops the current checks and any search filter.
                ContactPickerFragment.this.adapter.updateItems(app.getUsers());
            }
        }
    };
}
