/*
 * Shows call log entries as rows, each with a display name, a formatted date and an icon chosen by
 * the entry's event. Each row reuses the recycled view when one is given, and the entry's name is
 * refreshed from the client's contacts before the row is drawn. The name is read through a
 * temporary native contact built from the entry's uri and name, and a one-to-many call shows a
 * fixed label instead.
 */
package app.ui;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.attachment.FileLogger;
import app.attachment.IconFactory;
import app.click.PttLogEntry;
import app.click.ResourceHolder;
import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.PttpContact;
import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.PttpModuleJNI;
import com.tigoptt.ptt.R;

import java.util.List;

public class LogListAdapter extends BaseAdapter
{
    public Context context;
    public List<PttLogEntry> logs;
    public PttpLib appClient;
    public String dateFormat;
    public ResourceHolder contactResolver;
    
    public LogListAdapter(final PTTActivity context, final List<PttLogEntry> logs, final PTTService service, final PttpLib appClient, final ResourceHolder contactResolver) {
        this.context = (Context)context;
        this.logs = logs;
        this.appClient = appClient;
        // The date pattern is taken from the activity constant once, at construction.
        this.dateFormat = PTTActivity.DATE_TIME_FORMAT;
        this.contactResolver = contactResolver;
    }
    
    @Override
    public int getCount() {
        return this.logs.size();
    }
    
    @Override
    public Object getItem(final int n) {
        return this.logs.get(n);
    }
    
    @Override
    public long getItemId(final int n) {
        return n;
    }
    
    @Override
    public View getView(final int n, final View view, final ViewGroup viewGroup) {
        final PttLogEntry pttLogEntry = this.logs.get(n);
        RelativeLayout relativeLayout;
        // Reuses the recycled row when there is one, on the assumption that it is the
        // RelativeLayout root of log_list_item.
        if (view == null) {
            relativeLayout = (RelativeLayout)LayoutInflater.from(this.context).inflate(R.layout.log_list_item, viewGroup, false);
        }
        else {
            relativeLayout = (RelativeLayout)view;
        }
        final TextView textView = (TextView)relativeLayout.findViewById(R.id.name);
        final TextView textView2 = (TextView)relativeLayout.findViewById(R.id.date);
        final ImageView imageView = (ImageView)relativeLayout.findViewById(R.id.call_type_icon);
        // The refreshed name is written back into the entry, so it lasts beyond this row; a known
        // uri whose user lookup fails clears the name to empty.
        if (this.appClient.hasContact(pttLogEntry.uri)) {
            final PttpContact user = this.appClient.findUser(pttLogEntry.uri);
            pttLogEntry.name = ((user != null) ? user.getName() : "");
        }
        // The native contact is built from the uri and the stored name, and passing true hands
        // ownership of the native object to the wrapper, as in the usual SWIG proxy pattern.
        final PttpContact pttpContact = new PttpContact(PttpModuleJNI.new_PttpContact__SWIG_2(pttLogEntry.uri, pttLogEntry.name), true);
        final ResourceHolder contactResolver = this.contactResolver;
        final int callType = pttLogEntry.callType;
        String name;
        // Call type 3 shows the one-to-many label in place of any name.
        if (callType == 3) {
            name = contactResolver.resources.getString(R.string.CallName_One2Many);
        }
        else {
            name = pttpContact.getName();
        }
        textView.setText((CharSequence)name);
        FileLogger.debug("LogEntryRowAdapter", "Date is: " + pttLogEntry.date);
        // Formats the stored date with the activity's pattern through Android's DateFormat.
        textView2.setText(DateFormat.format((CharSequence)this.dateFormat, pttLogEntry.date));
        imageView.setImageDrawable(IconFactory.getStatusIcon(pttLogEntry.event));
        return (View)relativeLayout;
    }
}
