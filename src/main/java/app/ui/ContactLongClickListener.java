/*
 * Builds and shows a list dialog for one user row when it is long-pressed; ListItemActionCallback
 * receives the chosen item by its id.
 */
package app.ui;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.dornefen.ptt.PttpUser;
import com.tigoptt.ptt.R;

/**
 * Listener for the context menu while long clicking a contact.
 * Offers Call, Open Chat, Add Contact (when the user is not a contact yet) and Callback.
 */
public final class ContactLongClickListener implements View.OnLongClickListener {
        public final UserListAdapter adapter;
        public final PttpUser user;

        public ContactLongClickListener(UserListAdapter userListAdapter, PttpUser pttpUser) {
                adapter = userListAdapter;
                user = pttpUser;
        }

        @Override
        public final boolean onLongClick(View view) {
                UserListAdapter userListAdapter = adapter;
                PttpUser pttpUser = user;
                // The callback is given this adapter and this user, so the selection acts on
                // exactly the row that was pressed.
                MaterialSimpleListAdapter materialSimpleListAdapter =
                        new MaterialSimpleListAdapter(new ListItemActionCallback(userListAdapter, pttpUser, 1));
                materialSimpleListAdapter.add(userListAdapter.createListItem(R.string.context_menu_call, 0));
                materialSimpleListAdapter.add(userListAdapter.createListItem(R.string.context_menu_open_chat, 1));
                // Add Contact is listed only when the user's URI is not already a contact. Ids
                // stay fixed at 0 to 3, so Callback keeps id 3 even when only three items are
                // shown.
                if (!userListAdapter.pttpLib.hasContact(pttpUser.getUri())) {
                        materialSimpleListAdapter.add(userListAdapter.createListItem(R.string.context_menu_add_contact, 2));
                }
                materialSimpleListAdapter.add(userListAdapter.createListItem(R.string.context_menu_callback, 3));
                // The dialog uses the adapter's context and is titled with the user's name.
                MaterialDialog.Builder b = new MaterialDialog.Builder(userListAdapter.context);
                b.title(pttpUser.getName());
                b.adapter(materialSimpleListAdapter, null);
                b.show();
                // Returning true consumes the long press, so no normal click follows it.
                return true;
        }
}
