/*
 * Backs a searchable list of users: users keeps the full list and filteredUsers holds the rows
 * currently shown, and both start as the same list. UserFilter narrows users by name and swaps in
 * a new filteredUsers, and every count, item and row lookup reads filteredUsers. Each row shows
 * the user's name, subtitle, color and icon and opens a context dialog on long press, whose items
 * are built by createListItem.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import app.attachment.IconFactory;
import app.contacts.ContactHelper;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.PttpUser;
import com.tigoptt.ptt.R;
import text.ContactSubtitles;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends BaseAdapter implements Filterable {
        public static final int INITIAL_INDEX = 0;
        /**
         * Created lazily by getFilter and reused after that.
         */
        public UserFilter filter;
        public Context context;
        public PTTFragment fragment;
        public PttpLib pttpLib;
        public List<PttpUser> users;
        /**
         * Rows currently shown; publishResults reassigns this, and it is the same list object as
         * users when the query is empty.
         */
        public List<PttpUser> filteredUsers;

        public class UserFilter extends Filter {
                @Override
                public FilterResults performFiltering(CharSequence charSequence) {
                        FilterResults results = new FilterResults();
                        if (charSequence == null) {
                                charSequence = "";
                        }
                        if (charSequence.length() > 0) {
                                ArrayList arrayList = new ArrayList();
                                for (PttpUser pttpUser : UserListAdapter.this.users) {
                                        if (pttpUser.getName().toUpperCase().contains(charSequence.toString().toUpperCase())) {
                                                arrayList.add(pttpUser);
                                        }
                                }
                                results.count = arrayList.size();
                                results.values = arrayList;
                        } else {
                                results.count = UserListAdapter.this.users.size();
                                results.values = UserListAdapter.this.users;
                        }
                        return results;
                }

                @Override
                public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                        UserListAdapter.this.filteredUsers = (List<PttpUser>) filterResults.values;
                        // An empty result invalidates the data set instead of reporting a change.
                        if (filterResults.count > 0) {
                                UserListAdapter.this.notifyDataSetChanged();
                        } else {
                                UserListAdapter.this.notifyDataSetInvalidated();
                        }
                }
        }

        @Override
        public long getItemId(int i) {
                // Ids are plain positions, so they shift whenever the filter changes.
                return (long) i;
        }

        @Override
        public Object getItem(int i) {
                return this.filteredUsers.get(i);
        }

        public UserListAdapter(Context context, List<PttpUser> list, PTTFragment contentFragment, PttpLib pttpLib, PTTService pTTService) {
                this.context = context;
                this.fragment = contentFragment;
                this.pttpLib = pttpLib;
                this.users = list;
                this.filteredUsers = list;
        }

        /**
         * Builds a dialog item with text from string resource i and id i2; the id, not the
         * position, identifies the choice.
         */
        public final MaterialSimpleListItem createListItem(int i, int i2) {
                MaterialSimpleListItem.Builder builder = new MaterialSimpleListItem.Builder(this.context);
                builder.content(this.context.getString(i));
                builder.id(i2);
                return builder.build();
        }

        @Override
        public int getCount() {
                return this.filteredUsers.size();
        }

        @Override
        public Filter getFilter() {
                if (this.filter == null) {
                        this.filter = new UserFilter();
                }
                return this.filter;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
                PttpUser pttpUser = this.filteredUsers.get(i);
                if (view == null) {
                        // Reuses a recycled row when one is passed and inflates base_list_item
                        // only when none is.
                        view = LayoutInflater.from(this.context).inflate(R.layout.base_list_item, viewGroup, false);
                }
                TextView textView = (TextView) view.findViewById(R.id.title);
                ImageView imageView = (ImageView) view.findViewById(R.id.icon);
                TextView textView2 = (TextView) view.findViewById(R.id.subtitle);
                // The same user color tints both the title and the subtitle.
                int color = ContactHelper.getUserColor(pttpUser);
                textView.setText(pttpUser.getName());
                textView.setTextColor(color);
                Drawable contactIcon = IconFactory.getContactIcon(pttpUser);
                textView2.setText(ContactSubtitles.forContact(pttpUser, this.fragment.getPttActivity(), this.pttpLib));
                textView2.setTextColor(color);
                imageView.setBackgroundDrawable(contactIcon);
                // A new listener is attached on every bind, so a recycled row always opens the
                // menu for the user it now shows.
                view.setOnLongClickListener(new ContactLongClickListener(this, pttpUser));
                return view;
        }
}
