/*
 * Backs a searchable list of contacts and draws one row per user or group, with a name, a status
 * subtitle or icon, a call or hang-up button and a long-press action menu. The constructor reads
 * several client settings into static flags that every row then checks, so all instances share the
 * flags of whichever adapter was built last. Rows are drawn from contacts, while ContactFilter
 * searches allContacts and swaps in its result before asking the list to redraw. Long-press items
 * carry numeric ids that ContactMenuCallback switches on.
 */
package app.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.PttpCall;
import com.dornefen.ptt.PttpContact;
import com.dornefen.ptt.PttpGroup;
import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.PttpSettings;
import com.dornefen.ptt.PttpUser;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.view.IconicsImageButton;
import com.tigoptt.ptt.R;

import app.attachment.FileLogger;
import app.attachment.IconFactory;
import app.contacts.ContactHelper;
import app.status.AppStatus;
import text.ContactSubtitles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactListAdapter extends BaseAdapter implements Filterable
{
    /**
     * Created lazily by getFilter and then reused for every search.
     */
    public ContactFilter filter;
    /**
     * The full, unfiltered list; the filter always searches this one, so an earlier query never
     * narrows a later one.
     */
    public List<PttpContact> allContacts;
    /**
     * The list that rows are drawn from; it starts as the same object as allContacts and is
     * replaced by each published filter result.
     */
    public List<PttpContact> contacts;
    public PttpLib appClient;
    public ContactsFragment hostFragment;
    /**
     * Filled with false for each contact uri in the constructor; contacts that share a uri
     * collapse to one entry.
     */
    public Map<String, Boolean> contactStates;
    public Context context;
    public PTTService service;
    /**
     * getView reads iconsDisabled, callbackEnabled and callButtonVisible for each row, and the
     * long press reads editAllowed and deleteAllowed, so a change takes effect on the next redraw
     * or press.
     */
    public static boolean iconsDisabled;
    public static boolean callbackEnabled;
    public static boolean editAllowed;
    public static boolean deleteAllowed;
    public static boolean callButtonVisible;
    
    /**
     * The list is kept as both allContacts and contacts, so until a filter result is published
     * they are the same object and a change to one shows in the other.
     */
    public ContactListAdapter(final Context context, final List<PttpContact> list, final ContactsFragment hostFragment, final PTTService service, final PttpLib appClient) {
        this.contactStates = new HashMap<String, Boolean>();
        this.context = context;
        this.contacts = list;
        this.allContacts = list;
        this.hostFragment = hostFragment;
        this.service = service;
        this.appClient = appClient;
        final PttpSettings appClientSettings = this.appClient.getSettings();
        // When there is no settings object, each flag has its own fallback: icons are off and the
        // call button is visible, but editing is not allowed; flags 75 and 77 come from the
        // client's own helpers instead.
        ContactListAdapter.iconsDisabled = (appClientSettings == null || appClientSettings.getBool(71));
        ContactListAdapter.callbackEnabled = this.appClient.isSetting75Enabled();
        final PttpSettings appClientSettings2 = this.appClient.getSettings();
        ContactListAdapter.editAllowed = (appClientSettings2 != null && appClientSettings2.getBool(76));
        ContactListAdapter.deleteAllowed = this.appClient.isSetting77Enabled();
        final PttpSettings appClientSettings3 = this.appClient.getSettings();
        ContactListAdapter.callButtonVisible = (appClientSettings3 == null || appClientSettings3.getBool(94));
        for (final PttpContact pttpContact : list) {
            this.contactStates.put(pttpContact.getUri(), false);
        }
    }
    
    /**
     * Builds one menu row from a string resource and an icon; n2 becomes the item id, and 0
     * delete, 1 edit, 2 messages, 3 callback, 4 map and 5 share must match the cases in
     * ContactMenuCallback.
     */
    public final MaterialSimpleListItem createMenuItem(final int n, final com.mikepenz.iconics.typeface.IIcon icon, final int n2) {
        final MaterialSimpleListItem.Builder builder = new MaterialSimpleListItem.Builder(this.context);
        builder.content(this.context.getString(n));
        builder.icon(IconFactory.getDrawerIcon(icon));
        builder.iconPaddingDp(10);
        builder.backgroundColorRes(R.color.material_grey);
        builder.id(n2);
        return builder.build();
    }
    
    @Override
    public int getCount() {
        // Reports zero rows while no list is set.
        if (this.contacts == null) {
            return 0;
        }
        return this.contacts.size();
    }
    
    @Override
    public Filter getFilter() {
        if (this.filter == null) {
            this.filter = new ContactFilter();
        }
        return this.filter;
    }
    
    @Override
    public Object getItem(final int n) {
        return this.contacts.get(n);
    }
    
    @Override
    public long getItemId(final int n) {
        // The row position doubles as the id, so an id points at a different contact once the list
        // is filtered.
        return n;
    }
    
    @Override
    public View getView(final int n, final View view, final ViewGroup viewGroup) {
        // Contact type 1 marks a group row, here and in the filter; every other type is handled as
        // a user.
        final PttpContact rowContact = this.contacts.get(n);
        final boolean isGroupRow = rowContact.getContactType() == 1;
        // A fresh row is inflated on every call instead of reusing the recycled view, so the
        // listeners below are always bound to this position's contact.
        final View inflate = LayoutInflater.from(this.context).inflate(R.layout.contact_list_item, viewGroup, false);
        inflate.setOnLongClickListener((View.OnLongClickListener)new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                // The menu is rebuilt on each long press, so it reflects the settings, position
                // and app state at that moment, not when the row was drawn.
                final MaterialSimpleListAdapter materialSimpleListAdapter = new MaterialSimpleListAdapter(new ContactMenuCallback(ContactListAdapter.this, rowContact, isGroupRow));
                if (ContactListAdapter.this.appClient.isSetting96Enabled()) {
                    materialSimpleListAdapter.add(ContactListAdapter.this.createMenuItem(R.string.LabelMessages, CommunityMaterial.Icon.cmd_email, 2));
                }
                if (isGroupRow) {
                    if (ContactListAdapter.this.appClient.isSetting77Enabled()) {
                        materialSimpleListAdapter.add(ContactListAdapter.this.createMenuItem(R.string.LabelShare, CommunityMaterial.Icon.cmd_forward, 5));
                    }
                }
                else {
                    // Users always get a callback item; the map item needs a known user with a set
                    // position, no position restriction, app state 3 and setting 83, all at once.
                    materialSimpleListAdapter.add(ContactListAdapter.this.createMenuItem(R.string.LabelCallback, CommunityMaterial.Icon2.cmd_undo, 3));
                    final PttpUser findUser = ContactListAdapter.this.appClient.findUser(rowContact.getUri());
                    final PttpSettings appClientSettings = ContactListAdapter.this.appClient.getSettings();
                    final boolean showOnMapEnabled = appClientSettings != null && appClientSettings.getBool(83);
                    final boolean statusReady = AppStatus.getState(ContactListAdapter.this.context) == 3;
                    if (findUser != null && findUser.getPosition().isSet() && !findUser.getPositionRestriction().isSet() && statusReady && showOnMapEnabled) {
                        materialSimpleListAdapter.add(ContactListAdapter.this.createMenuItem(R.string.LabelShowOnMap, CommunityMaterial.Icon.cmd_account_location, 4));
                    }
                }
                // Edit and delete are added as a pair: users need editAllowed and groups need
                // deleteAllowed.
                if ((!isGroupRow && ContactListAdapter.editAllowed) || (isGroupRow && ContactListAdapter.deleteAllowed)) {
                    materialSimpleListAdapter.add(ContactListAdapter.this.createMenuItem(R.string.LabelEdit, CommunityMaterial.Icon2.cmd_pencil, 1));
                    materialSimpleListAdapter.add(ContactListAdapter.this.createMenuItem(R.string.LabelDelete, CommunityMaterial.Icon.cmd_delete, 0));
                }
                final MaterialDialog.Builder builder = new MaterialDialog.Builder(ContactListAdapter.this.context);
                builder.title(rowContact.getName());
                builder.adapter(materialSimpleListAdapter, null);
                final MaterialDialog dialog = builder.build();
                if (!isGroupRow) {
                    // Show the user id below the name in a smaller, regular font
                    final TextView contentView = dialog.getContentView();
                    // The id line is drawn at three quarters of the title size; for example, a 40
                    // px title gives a 30 px id line.
                    final int textSize = (int)contentView.getTextSize();
                    String substring = "";
                    try {
                        // Takes the text between the first colon and the first at sign, so
                        // sip:1234@host gives 1234; with no colon it starts at index 0, and if the
                        // at sign is missing or comes before the colon, substring throws, the
                        // error is logged and only the name is shown.
                        substring = "\n" + rowContact.getUri().substring(rowContact.getUri().indexOf(":") + 1, rowContact.getUri().indexOf("@"));
                    }
                    catch (Exception ex) {
                        FileLogger.error("ContactEntryRowAdapter", new StringBuilder().append("fail to get user id: ").append(rowContact.getUri()).toString());
                    }
                    final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder((CharSequence)(rowContact.getName() + substring));
                    final StyleSpan styleSpan = new StyleSpan(1);
                    final StyleSpan styleSpan2 = new StyleSpan(0);
                    final AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(textSize * 3 / 4);
                    // Bold covers just the name; the normal style and the smaller size cover the
                    // newline and the id, so when no id was found those two spans are empty.
                    spannableStringBuilder.setSpan(styleSpan, 0, rowContact.getName().length(), 18);
                    spannableStringBuilder.setSpan(styleSpan2, rowContact.getName().length(), spannableStringBuilder.length(), 18);
                    spannableStringBuilder.setSpan(absoluteSizeSpan, rowContact.getName().length(), spannableStringBuilder.length(), 18);
                    // The view's typeface is reset to the default, so only the spans decide which
                    // part is bold.
                    contentView.setTypeface(Typeface.DEFAULT);
                    contentView.setText((CharSequence)spannableStringBuilder);
                }
                dialog.show();
                return true;
            }
        });
        final IconicsImageButton iconicsImageButton = (IconicsImageButton)inflate.findViewById(R.id.call_button);
        // A null call and a call wrapper that reports isNull both count as no active call.
        final PttpCall callForContact = this.appClient.getCallForContact(rowContact.getUri());
        if ((callForContact == null) ? true : callForContact.isNull()) {
            // With no call, the button gets a phone icon and a click handler only for groups or
            // when callbacks are enabled; otherwise it keeps its layout defaults.
            if (isGroupRow || ContactListAdapter.callbackEnabled) {
                final com.mikepenz.iconics.IconicsDrawable iconBuilder = new com.mikepenz.iconics.IconicsDrawable(this.context);
                iconBuilder.icon(CommunityMaterial.Icon2.cmd_phone);
                iconBuilder.color(-16711936);
                iconBuilder.sizeDp(24);
                iconicsImageButton.setIcon(iconBuilder);
                iconicsImageButton.setOnClickListener((View.OnClickListener)new ContactClickListener(this, isGroupRow, rowContact));
            }
        }
        else {
            final PttpCall callForContact2 = this.appClient.getCallForContact(rowContact.getUri());
            // Only call types 2 and 3 depend on callButtonVisible; any other active call type
            // always shows the hang-up button.
            final boolean otherCallType = callForContact2 != null && callForContact2.getType() != 3 && callForContact2.getType() != 2;
            if (ContactListAdapter.callButtonVisible || otherCallType) {
                final com.mikepenz.iconics.IconicsDrawable iconBuilder2 = new com.mikepenz.iconics.IconicsDrawable(this.context);
                iconBuilder2.icon(CommunityMaterial.Icon2.cmd_phone_hangup);
                iconBuilder2.color(-65536);
                iconBuilder2.sizeDp(32);
                iconicsImageButton.setIcon(iconBuilder2);
                iconicsImageButton.setOnClickListener((View.OnClickListener)new CallEndClickListener(this, callForContact2));
                // Groups with flag 4 set lose the hang-up button entirely, and GONE also frees its
                // space in the row.
                if (isGroupRow && new PttpGroup(rowContact).hasFlag(4)) {
                    iconicsImageButton.setVisibility(8);
                }
            }
        }
        final TextView textView = (TextView)inflate.findViewById(R.id.title);
        final ImageView imageView = (ImageView)inflate.findViewById(R.id.icon);
        final TextView textView2 = (TextView)inflate.findViewById(R.id.subtitle);
        textView.setText((CharSequence)rowContact.getName());
        // Groups always take this branch, which colours the title and subtitle by status and sets
        // a contact icon; users take it only when icons are disabled.
        if (ContactListAdapter.iconsDisabled || rowContact.getContactType() == 1) {
            final int k = ContactHelper.getStatusColor(rowContact);
            textView.setTextColor(k);
            textView2.setText((CharSequence)ContactSubtitles.forContact(rowContact, this.hostFragment.getPttActivity(), this.appClient));
            textView2.setTextColor(k);
            imageView.setBackgroundDrawable(IconFactory.getContactIcon(rowContact));
        }
        else {
            // Users here get no subtitle text; a hidden user gets no icon at all, and any other
            // user gets an account icon with the fixed colour and multiply filter set below.
            final Context applicationContext = DornefenPushToTalk.instance.getApplicationContext();
            Object o;
            if (rowContact.getContactType() == 1) {
                o = androidx.core.content.ContextCompat.getDrawable(applicationContext, R.drawable.notification_group);
            }
            else {
                if (PttpUser.fromContact(rowContact).isHidden()) {
                    o = null;
                }
                else {
                    final com.mikepenz.iconics.IconicsDrawable iconBuilder3 = new com.mikepenz.iconics.IconicsDrawable(applicationContext);
                    iconBuilder3.icon(CommunityMaterial.Icon.cmd_account);
                    iconBuilder3.sizeDp(20);
                    iconBuilder3.paddingDp(2);
                    iconBuilder3.color(-1);
                    iconBuilder3.setColorFilter(-1, PorterDuff.Mode.MULTIPLY);
                    o = iconBuilder3;
                }
            }
            imageView.setBackgroundDrawable((Drawable)o);
        }
        return inflate;
    }
    
    /**
     * Works in the two phases of Android's Filter: performFiltering runs off the main thread and
     * publishResults runs on it.
     */
    public class ContactFilter extends Filter
    {
        @Override
        public FilterResults performFiltering(final CharSequence charSequence) {
            FileLogger.debug("ContactEntryRowAdapter", "ContactFilter.performFiltering " + charSequence.toString());
            final FilterResults filterResults = new FilterResults();
            // An empty query returns allContacts itself, not a copy, which makes contacts the same
            // object again and restores the full list.
            if (charSequence.length() > 0) {
                final ArrayList values = new ArrayList();
                for (int i = 0; i < ContactListAdapter.this.allContacts.size(); ++i) {
                    // Matching is a case-insensitive substring test on the name; for example, the
                    // query ab matches a contact named Tab Crew.
                    final boolean matches = ContactListAdapter.this.allContacts.get(i).getName().toUpperCase().contains(charSequence.toString().toUpperCase()) || charSequence.toString().isEmpty();
                    final PttpContact pttpContact = ContactListAdapter.this.allContacts.get(i);
                    if (matches) {
                        // Matches are cloned as group or user wrappers according to their type; a
                        // contact of any other type is logged and added as the original object.
                        if (pttpContact.getContactType() == 1) {
                            values.add(new PttpGroup(pttpContact).clone());
                        }
                        else if (pttpContact.getContactType() == 0) {
                            values.add(new PttpUser(pttpContact).clone());
                        }
                        else {
                            FileLogger.warn("ContactEntryRowAdapter", "ContactFilter.performFiltering -> unknown contact type: " + pttpContact.getContactType());
                            values.add(pttpContact);
                        }
                    }
                }
                filterResults.count = values.size();
                filterResults.values = (Object)values;
            }
            else {
                filterResults.count = ContactListAdapter.this.allContacts.size();
                filterResults.values = (Object)ContactListAdapter.this.allContacts;
            }
            return filterResults;
        }
        
        @Override
        public void publishResults(final CharSequence charSequence, final FilterResults filterResults) {
            final ContactListAdapter adapter = ContactListAdapter.this;
            // Swapping the list and then notifying makes getCount and getView read the new result
            // on the next redraw.
            adapter.contacts = (ArrayList)filterResults.values;
            adapter.notifyDataSetChanged();
        }
    }
}
