/*
 * Shows the latest message of each conversation from the library's IM service, with search, a
 * delete-all option and an optional floating button. onCreateView builds the list and registers
 * the broadcast receiver. loadAdapter then builds a MessageAdapter from PttpIm_getLastMessages,
 * and it runs on resume, when the service becomes ready, when the fragment becomes visible and on
 * a MessageEvent. Broadcasts call reloadMessages, which refills the existing adapter under its
 * lock and applies the current search again. The adapter keeps the full list in messages and the
 * searched subset in visibleMessages. The search menu item and the empty-view text depend on
 * whether there are messages and whether a query is typed.
 */
package app.ui;

import static app.attachment.FileLogger.debug;
import static app.attachment.FileLogger.error;
import static app.attachment.FileLogger.log;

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
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;

import app.attachment.BroadcastReceiverHelper;
import app.attachment.IconFactory;
import app.callbacks.DispatchCallback;
import app.click.MultiCallback;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PttpContact;
import com.dornefen.ptt.PttpIm;
import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.PttpMessage;
import com.dornefen.ptt.PttpMessageList;
import com.dornefen.ptt.PttpModuleJNI;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.tigoptt.ptt.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import com.mikepenz.iconics.IconicsDrawable;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessagesFragment extends SubMainFragment {
    /**
     * Set in onCreateView; loadAdapter needs it to be set before it attaches an adapter.
     */
    public ListView messageList;
    /**
     * Replaced each time the options menu is created; its query is carried over to the new one.
     */
    public SearchView searchView;
    public MenuItem searchMenuItem;

    /**
     * An empty event: a MessageEvent posted on the default EventBus makes onMessageEvent rebuild
     * the adapter.
     */
    public static class MessageEvent {
    }
    /**
     * Stays null until loadAdapter finds the IM service; the methods that read it check for null
     * first.
     */
    public MessageAdapter adapter = null;
    public static final int UNSET_VALUE = 0;
    /**
     * Every matching broadcast goes through onReceive2 to handleBroadcast, whatever its action.
     */
    public final BroadcastReceiverHelper broadcastReceiver = new BroadcastReceiverHelper() {
        {
            // For ordered broadcasts, receivers with a higher filter priority are called first.
            this.filter.setPriority(1);
            this.filter.addAction("com.dornefen.ptt.intent.action.MESSAGE_STATE_CHANGED");
            this.filter.addAction(PttpModuleJNI.pttp_event_to_str(19));
            this.filter.addAction(PttpModuleJNI.pttp_event_to_str(32));
        }

        @Override
        public void onReceive2(Intent intent) {
            MessagesFragment.this.handleBroadcast(intent);
        }
    };
    
    /**
     * Handler para eventos de broadcast.
     *  
     * 
     * @param intent
     *      O intent original recebido em BR 
     */
    private void handleBroadcast(Intent intent) {
        String action = intent.getAction();
        
        debug("MessagesFragment", this + ".handleBroadcast(): received action " + action);
        // Broadcasts that arrive before pttService is set are only logged; onPttReady loads the
        // list later.
        if (this.pttService == null) {
        	debug("MessagesFragment", this + ".handleBroadcast(): ptt is null, doing nothing");
        	return;
        }
        

    	// Any of the filtered actions causes the same full reload; the action itself is only
    	// logged.
    	reloadMessages();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only when shown and the service exists; otherwise onPttReady or onResume loads
        // later.
        if (isVisibleToUser && pttService != null) {
            loadAdapter();
        }
    }
    
    @Override
    public void onPttReady() {
        super.onPttReady();
        debug("MessagesFragment", this + ".onReady()");

        loadAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        debug("MessagesFragment", this + ".onCreate()");
        setHasOptionsMenu(true); // That is for adding itens to action bar
        layoutId = R.layout.messages;
        // Paired with unregister in onDestroy; EventBus refuses to register the same subscriber
        // twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        debug("MessagesFragment", "MessagesFragment:onCreateOptionsMenu");
        menu.close();
        // Clearing first stops the menu's items from being added again each time it is recreated.
        menu.clear();
        inflater.inflate(R.menu.menu_messages, menu);

        // The old view's query is read before searchView is replaced, and it is restored by
        // setSearchQuery below, so a rebuilt menu keeps the typed search.
        CharSequence query = searchView != null ? searchView.getQuery() : null;
        searchMenuItem = menu.findItem(R.id.option_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        // Returning here also skips the Bluetooth item and the menu-visibility update.
        if (searchView == null) {
            error("MessagesFragment", "ActionView is null!");
            return;
        }
        searchView.setOnQueryTextFocusChangeListener(new FieldFocusListener(this, 2));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                if (adapter != null) {
                    // Filtering runs on a worker thread, so updateEmptyView below sees the query
                    // text but not yet the filtered rows.
                    adapter.getFilter().filter(s);
                }
                updateEmptyView();
                // Returning false leaves the SearchView to do its default handling as well.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
                updateEmptyView();
                return false;
            }
        });

        searchView.setOnCloseListener(new MultiCallback(this, 3));

        // The Bluetooth item is updated only on API 18 and above, from PTTFragment's static
        // connection and PTT state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            updateBluetoothMenuItem(menu.findItem(R.id.option_bluetooth), PTTFragment.connectionState,
                    PTTFragment.pttState);
        }

        setSearchQuery(searchView, query);
        updateMenuVisibility();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentActivity activity = getActivity();
        // A submenu item, or having no activity, counts as handled without doing anything.
        if (item.hasSubMenu() || activity == null) {
            return true;
        }

        // Only delete-all is handled here; false lets other handlers see the other items.
        if (item.getItemId() != R.id.option_removeall) {
            return false;
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.content(R.string.Messages_DeleteAllConfirmation);
        builder.positiveText(android.R.string.ok);
        MaterialDialog.Builder builder2 = builder.negativeText(android.R.string.cancel);
        // This method deletes nothing itself; only the positive button's DispatchCallback acts,
        // and cancel simply closes the dialog.
        builder2.onPositive(new DispatchCallback(this, 3));
        builder2.show();

        return true;
    }
 
    public class MessageAdapter extends ArrayAdapter {

        public final Context context;
        public final MessagesFragment fragment = MessagesFragment.this;
        /**
         * The same list object backs ArrayAdapter, so the adapter's add and clear change this list
         * directly.
         */
        public List<PttpMessage> messages;
        /**
         * Starts as the very same list as messages and is swapped for filter results by
         * publishResults.
         */
        public List<PttpMessage> visibleMessages;
        public MessageFilter messageFilter;
        public static final int UNSET_INDEX = 0;
        
        @SuppressWarnings("unchecked")
        public MessageAdapter(final Context context, List<PttpMessage> messages_) {
            super(context, R.layout.message_list_item, messages_);
            this.context = context;
            this.messages = messages_;
            this.visibleMessages = messages_;
        }

        @Override
        public MessageFilter getFilter() {
            // Created once, on first use; it takes the place of ArrayAdapter's own filter.
            if (messageFilter == null)
                messageFilter = new MessageFilter();

            return messageFilter;
        }

        public class MessageFilter extends Filter {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                debug("MessageEntryRowAdapter", "MessageFilter.performFiltering");
                FilterResults oReturn = new FilterResults();
                List<PttpMessage> resultData = null;

                // A null query is treated as empty, which shows every message.
                if (constraint == null)
                    constraint = "";

                // Matching is a case-insensitive substring test on the recipient's name, if the
                // recipient is not empty, or on the sender's name. For example, "ann" matches
                // sender "Joanna" because "JOANNA" contains "ANN".
                if (constraint.length() > 0) {
                    resultData = new ArrayList<PttpMessage>();
                    // This runs on the filter's worker thread: it reads a copy taken under the
                    // adapter's lock, which the UI thread holds while it sorts or reloads the list.
                    List<PttpMessage> snapshot;
                    synchronized (MessageAdapter.this) {
                        snapshot = new ArrayList<PttpMessage>(messages);
                    }
                    for (PttpMessage message : snapshot) {
                        if ((!message.getRecipient().isEmpty() && message.getRecipient().getName().toUpperCase().contains(constraint.toString().toUpperCase())
                            || (message.getSender().getName().toUpperCase().contains(constraint.toString().toUpperCase())))) {
                            resultData.add(message);
                        }
                    }

                    oReturn.count = resultData.size();
                    oReturn.values = resultData;
                } else {
                    // add all
                    oReturn.count = messages.size();
                    oReturn.values = messages;
                }

                return oReturn;
            }

            /**
             * Notify about filtered result
             */
            @SuppressWarnings("unchecked")
            @Override
            public void publishResults(CharSequence constraint, FilterResults resultsValue) {
                debug("MessageEntryRowAdapter", "MessageFilter.publishResults " + resultsValue.count);

                // Runs on the UI thread; getCount, getItem and getView all read this list.
                visibleMessages = (List<PttpMessage>) resultsValue.values;

                // A result of zero rows invalidates the data, so the ListView falls back to its
                // empty view.
                if (resultsValue.count > 0)
                    notifyDataSetChanged();
                else
                    notifyDataSetInvalidated();
            }
        }

        @Override
        public int getCount() {
            // Rows come from the searched subset, not from ArrayAdapter's internal list.
            return visibleMessages.size();
        }

        @Override
        public Object getItem(int position) {
            PttpMessage message = visibleMessages.get(position);
            return message;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                List<PttpMessage> IMList = this.visibleMessages;
                synchronized (this) {
                    // Sorts in place, newest first, every time a row is drawn. The sort holds the
                    // lock the filter copies under, and with no search visibleMessages is
                    // messages, so the full list is reordered too. If the sort fails, the error is
                    // logged and the row is drawn in the current order.
                    Collections.sort(IMList, new MessageComparator());
                }
            } catch(Exception e) {
                log(6, "MessageEntryRowAdapter", "getView:Collections.sort():e:", e);
            }

            // The position refers to the order just after the sort.
            PttpMessage msg = visibleMessages.get(position);
            View view;

            // A recycled row keeps its earlier texts, icon and listeners until they are
            // overwritten below.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.message_list_item, parent, false);
            } else
                view = convertView;

            // A null message returns the row unchanged.
            if (msg == null) {
                error("MessageEntryRowAdapter", "getView: message is null");
                return view;
            }

            TextView title = (TextView) view.findViewById(R.id.title);
            TextView subtext = (TextView) view.findViewById(R.id.subtitle);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            TextView unreadMessages = (TextView) view.findViewById(R.id.text_unread_messages);

            PttpLib lib = PttpLib.Companion.getInstance(getAppContext());
            // For type 1 rows, a peer known to the library shows the stored contact. Otherwise
            // the row shows the peer's name, or the username when the name is empty. Type 2
            // shows the recipient, and type 3 shows a fixed label.
            if (msg.getType() == 1) {
                if (lib.hasContact(msg.getRemote().getUsername())) {
                    PttpContact contact = lib.findUser(msg.getRemote().getUsername());
                    // findUser may return null even after hasContact; the title is then empty and
                    // getContactIcon receives null.
                    title.setText(contact != null ? contact.getName() : "");
                    icon.setBackgroundDrawable(IconFactory.getContactIcon(contact));
                } else {
                    String name = msg.getRemote().getName();
                    // For example, a remote with name "" and username "u100" is titled "u100".
                    title.setText(name.isEmpty() ? msg.getRemote().getUsername() : name);

                    PttpContact contact = msg.getRemote();
                    icon.setBackgroundDrawable(IconFactory.getContactIcon(msg.getRemote()));
                }
            } else if (msg.getType() == 2) {
                PttpContact contact = msg.getRecipient();
                title.setText(contact.getName());
                icon.setBackgroundDrawable(IconFactory.getContactIcon(contact));
            } else if (msg.getType() == 3) {
                title.setText(R.string.Messages_WebAdmin);
            }

            // The raw timestamp string is shown; MessageComparator parses the same string to order
            // rows.
            String timestamp = msg.getTimestamp();
            subtext.setText(timestamp);

            // The unread badge is shown only when the count is above zero, and hidden otherwise
            // (a recycled row may still show another conversation's count).
            int unread = PttpModuleJNI.PttpMessage_unreadAmount(msg.cPtr, msg);
            if (unread > 0) {
                unreadMessages.setVisibility(View.VISIBLE);
                unreadMessages.setText(String.valueOf(PttpModuleJNI.PttpMessage_unreadAmount(msg.cPtr, msg)));
            } else {
                unreadMessages.setVisibility(View.GONE);
            }

            // Listeners are created again on each bind, so a recycled row acts on the message it
            // now shows; the badge view is passed along too.
            view.setOnClickListener(new MessageClickListener(this, msg, unreadMessages, 0));

            view.setOnLongClickListener(new MessageDeleteListener(this, msg));

            return view;
        }

        public class MessageComparator implements Comparator {

            @Override
            public int compare(Object msg_1, Object msg_2) {
                PttpMessage message_1 = (PttpMessage) msg_1;
                PttpMessage message_2 = (PttpMessage) msg_2;

                int compare = 0;

                try {
                    // The pattern has no year, so dates are compared only by month, day and time
                    // of day. Example: message_1 at "Mar 2, 09:15:00" and message_2 at "Mar 1,
                    // 11:00:00" give a negative result, so message_1 sorts first and newer rows
                    // come first.
                    Date msg_1_Date = new SimpleDateFormat("MMM d, hh:mm:ss").parse(message_1.getTimestamp());
                    Date msg_2_Date = new SimpleDateFormat("MMM d, hh:mm:ss").parse(message_2.getTimestamp());
                    compare = msg_2_Date.compareTo(msg_1_Date);
                } catch(Exception exception) {
                    // unparsable timestamps compare as equal
                }

                return compare;
            }
        }
    }


    /**
     * Builds a new adapter each time instead of refreshing the old one. Nothing is shown until the
     * IM service exists. messageList must already exist, which onCreateView guarantees.
     */
    public final void loadAdapter() {
        PttpLib pttpLib = PttpLib.Companion.getInstance(getAppContext());
        PttpIm imService = pttpLib.getIm();
        if (imService != null) {
            // Each call throws the old adapter away. If there is no IM service, the old adapter
            // and the list stay as they were.
            adapter = new MessageAdapter(getActivity(), new PttpMessageList(PttpModuleJNI.
                    PttpIm_getLastMessages(imService.cPtr, imService), true));
            messageList.setAdapter(adapter);
        }
    }

    public final void reloadMessages() {
        PttpLib pttpLib = PttpLib.Companion.getInstance(getAppContext());
        PttpIm imService = pttpLib.getIm();
        // Without an adapter (the IM service was absent when loadAdapter ran) the list is built
        // as loadAdapter does.
        if (this.adapter == null) {
            // Building a fresh adapter also picks up the current menu state through
            // updateMenuVisibility.
            loadAdapter();
            updateMenuVisibility();
            return;
        }
        // Clears the list first, so the list stays empty if the IM service is unavailable. The
        // list is changed under the adapter's lock, which its search filter reads under.
        synchronized (this.adapter) {
            // ArrayAdapter's clear and add each notify the list by default, because
            // notify-on-change starts enabled.
            this.adapter.clear();
            if (imService != null) {
                // This local PttpMessageList hides the messageList ListView field inside the
                // block.
                PttpMessageList messageList = new PttpMessageList(PttpModuleJNI.
                        PttpIm_getLastMessages(imService.cPtr, imService), true);
                for (Object message : messageList) {
                    this.adapter.add(message);
                }
            }
        }
        // A search in progress is applied again, so the rows it shows come from the new list.
        if (searchView != null) {
            // Filtering again with an empty query also resets visibleMessages to the full list.
            this.adapter.getFilter().filter(searchView.getQuery());
        }
        updateMenuVisibility();
    }

    /**
     * Called when the search view closes: the whole list is shown again.
     */
    public final void updateList(int unused) {
        if (this.adapter != null) {
            // An empty query makes the filter publish the full list.
            this.adapter.getFilter().filter("");
        }
    }

    public final void updateMenuVisibility() {
        // This is based on the full list, not the filtered one, so a search with no hits keeps the
        // search item visible.
        boolean hasMessages = this.adapter != null && this.adapter.messages.size() > 0;
        if (this.searchMenuItem != null) {
            this.searchMenuItem.setVisible(hasMessages);
        }
        if (!hasMessages) {
            //: Hide keyboard
            updateEmptyView();
        }
    }

    /**
     * Updates the content of the emptyView.
     */
    public final void updateEmptyView() {
        // Search mode needs the search item to be visible and a non-empty query; for example, a
        // visible item with query "x" shows the no-results text.
        boolean mSearchMode = this.searchMenuItem != null && this.searchMenuItem.isVisible() && this.searchView.getQuery().length() > 0;

        // Update the textView text
        TextView emptyView = (TextView) this.findChildView(R.id.message);

        // If the layout has no such view, neither the text nor the keyboard is touched.
        if(emptyView != null) {
			if (mSearchMode) {
				emptyView.setText(R.string.search_no_results);
			} else {
				//: Se não está no modo de pesquisa, esconder o teclado se aberto
				debug("MessagesFragment", "[xxx] hiding keyboard");
				InputMethodManager inputMan = (InputMethodManager) DornefenPushToTalk.instance
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				View focus;
				View aux = null;
				Activity activity = getPttActivity();

				if (activity != null)
					aux = activity.getCurrentFocus();

				// With nothing focused, a new unattached view supplies the window token, so focus
				// is never null.
				if (aux == null)
					aux = new View(activity);

				focus = aux;

				if (inputMan != null)
					inputMan.hideSoftInputFromWindow(focus.getWindowToken(), 0);

				emptyView.setText(R.string.Messages_NoChats);
			}
        }
    }

    @Override
    public boolean handleKeyUp(int keyCode, KeyEvent msg) {
        //: Back closes the open search view; otherwise it shows the call screen
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// Every branch returns false, including the one that closes the search, and the base
        	// class's result for other keys is not used.
        	if(this.searchView == null) {
        		PTTActivity activity = getPttActivity();        		
        		if(activity != null) {
        			activity.showCallScreen();
        		}
        		
        	} else if(this.searchView.isIconified()) {
                PTTActivity activity = getPttActivity();
                if(activity != null) {
                	activity.showCallScreen();
                }
        	} else {
                // close the search view
                this.searchView.setIconified(true);
                this.searchView.onActionViewCollapsed();
        	}
            
        } else {
            super.handleKeyUp(keyCode, msg);
        }
        return false;
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        // The MAIN thread mode is needed because loadAdapter touches the ListView.
        loadAdapter();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        debug("MessagesFragment", this + ".onResume()");
        // The adapter is rebuilt every time the fragment resumes, not only on first display.
        loadAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View localView = inflater.inflate(layoutId, container, false);
        debug("MessagesFragment", this + ".onCreateView()");
        if(localView == null) {
            return null;
        }
        messageList = (ListView) localView.findViewById(R.id.messagesLayout);
        messageList.setItemsCanFocus(true);
        // The ListView shows this view whenever the adapter has no rows, for example after
        // publishResults invalidates it.
        messageList.setEmptyView(localView.findViewById(R.id.empty_view));

        FloatingActionButton fab = (FloatingActionButton) localView.findViewById(R.id.floating_button);
        // The floating button is shown only when the library reports isSetting79Enabled; its click
        // goes to OnClickDispatcher.
        if (PttpLib.Companion.getInstance(getAppContext()).isSetting79Enabled()) {
            fab.setVisibility(View.VISIBLE);

            IconicsDrawable iconBuilder = new IconicsDrawable(getAppContext());
            iconBuilder.icon(CommunityMaterial.Icon2.cmd_plus);
            iconBuilder.colorRes(R.color.floating_button_icon);

            fab.setImageDrawable(iconBuilder);
            fab.setOnClickListener(new OnClickDispatcher(this, 1));
        } else {
            fab.setVisibility(View.GONE);
        }

        // The receiver is registered while the view is created and unregistered in onDestroy.
        // EventBus follows onCreate and onDestroy instead.
        broadcastReceiver.register(this, "MessagesFragment");

        return localView;
    }

    @Override
    public void onPause() {
        super.onPause();
        debug("MessagesFragment", this + ".onPause()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        debug("MessagesFragment", this + ".onDestroy()");
        // Both unregistrations belong here: the receiver was registered in onCreateView, and
        // EventBus in onCreate.
        this.broadcastReceiver.unregister(this);
        EventBus.getDefault().unregister(this);
    }
    
    @Override
    public String getSubtitle() {
        return DornefenPushToTalk.getStringById(R.string.MainCall_Messages);
    }

    // END: app.ui.MessagesFragment
}
