/*
 * Reads the ptt_log table through the call tracker's SQLiteOpenHelper into PttLogEntry objects and
 * binds them to a ListView through LogListAdapter. Loading starts in onPttReady. The options item
 * with id 1 deletes rows whose EVENT is 0, 1 or 2 and then reloads. Tapping a row builds a detail
 * dialog from the entry at that position, formatting its duration, date and call type, and the
 * dialog's Delete button hands the entry to MessageActionCallback. The read and the delete both
 * lock on the helper object, and binding relies on logList having been set in onCreateView.
 */
package app.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.attachment.FileLogger;
import app.attachment.IconFactory;
import app.click.PttLogEntry;
import app.click.ResourceHolder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PttpContact;
import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.PttpModuleJNI;
import com.tigoptt.ptt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the call log and lets the user inspect or remove its entries.
 */
public class LogListFragment extends Hilt_LogListFragment implements AdapterView.OnItemClickListener
{

    /**
     * Tag passed to FileLogger for the lifecycle and load messages.
     */
    private static final String LOG_CLASS = "LogListFragment";

    /**
     * Set in onCreateView; loadLogs attaches the adapter and this fragment as item click listener
     * to it.
     */
    public ListView logList;
    /**
     * Newest-first list, replaced on each load; onItemClick indexes it by row position, so its
     * order must match the adapter's.
     */
    public List<PttLogEntry> entries;
    /**
     * Supplies config and resources for the call type label and the one-to-many name in the detail
     * dialog, and is also handed to the adapter.
     */
    public ResourceHolder logHelper;
    /**
     * Pattern taken from PTTActivity.DATE_TIME_FORMAT in onCreateView and used by
     * DateFormat.format for the dialog's date line.
     */
    public String dateFormat;

    /**
     * Creates a LogListFragment object.
     */
    public LogListFragment()
    {
    }

    @Override
    public String getSubtitle() {
        return DornefenPushToTalk.getStringById(R.string.LogList_ActivityLog);
    }

    @Override
    public void onPttReady() {
        FileLogger.debug(LOG_CLASS,this + "onReady()");
        super.onPttReady();
        // Logs are first loaded once the PTT layer reports ready, after the superclass has handled
        // that event.
        loadLogs();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileLogger.debug(LOG_CLASS, this + ".onCreate()" );
        /* This tells Android that we have our own menu.*/
        setHasOptionsMenu(true);
        // onCreateView inflates whatever layoutId holds, so it must be set here first.
        layoutId = R.layout.log_list;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing drops items added by others, so the menu holds only the remove-all entry; its
        // id 1 is what onOptionsItemSelected matches.
        menu.clear();
        MenuItem item = menu.add(0, 1, 0, R.string.Messages_RemoveAll);
        item.setIcon(R.drawable.remove_all);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(layoutId, container, false);
        FileLogger.debug(LOG_CLASS, this + ".onCreateView()" );
        if (rootView == null) {
            return null;
        }
        logList = (ListView) rootView.findViewById(R.id.logListLayout);
        // Lets focusable widgets inside the rows take focus.
        logList.setItemsCanFocus(true);
        dateFormat = PTTActivity.DATE_TIME_FORMAT;
        return rootView;
    }

    /**
     * Rebuilds the list from ptt_log, newest first, then binds it if getPttActivity() is non-null. With no log
     * database nothing changes, and the previous entries and adapter stay.
     */
    public final void loadLogs()
    {
        // This instance supplies the call tracker; the inherited pttService field is passed to the
        // adapter alongside it.
        PttpLib pttService = PttpLib.Companion.getInstance(getAppContext());
        SQLiteOpenHelper helper = pttService.getCallTracker();

        if (helper != null) {
            ArrayList<PttLogEntry> list;
            // Locking on the helper keeps this read from overlapping the remove-all delete, which
            // locks the same object.
            synchronized (helper) {
                list = new ArrayList<>();
                SQLiteDatabase database = null;
                try {
                    FileLogger.debug("LogDatabase", "getAll");
                    database = helper.getReadableDatabase();
                    Cursor cursor = database.rawQuery("SELECT * FROM ptt_log ORDER BY DATE", null);
                    // Walk backwards so the newest entries come first
                    cursor.moveToLast();
                    // On an empty table moveToLast fails and isBeforeFirst is already true, so the
                    // loop is skipped and an empty list is still bound below.
                    while (!cursor.isBeforeFirst()) {
                        FileLogger.debug("LogDatabase",
                                "index: " + cursor.getColumnIndex("EVENT") + " event "
                                + cursor.getInt(cursor.getColumnIndex("EVENT")) + "name: "
                                + cursor.getString(cursor.getColumnIndex("NAME")));
                        PttLogEntry entry = new PttLogEntry();
                        entry.id = cursor.getInt(cursor.getColumnIndex("ID"));
                        entry.event = cursor.getInt(cursor.getColumnIndex("EVENT"));
                        entry.date = cursor.getLong(cursor.getColumnIndex("DATE"));
                        entry.uri = cursor.getString(cursor.getColumnIndex("URI"));
                        entry.name = cursor.getString(cursor.getColumnIndex("NAME"));
                        entry.callType = cursor.getInt(cursor.getColumnIndex("CALL_TYPE"));
                        entry.duration = cursor.getLong(cursor.getColumnIndex("DURATION"));
                        list.add(entry);
                        cursor.moveToPrevious();
                    }
                    cursor.close();
                } catch (Exception e) {
                    // A failure while reading is only logged; rows added to the list before it are
                    // kept and still bound below.
                    FileLogger.log(6, "LogDatabase", "getList(SELECT * FROM ptt_log ORDER BY DATE):e: ", e);
                } finally {
                    // The database is closed whether or not the read failed, and a failure to
                    // close is swallowed so the list is still bound.
                    if (database != null) {
                        try {
                            database.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
            // Replaced only after the read finishes, so onItemClick positions refer to the same
            // list the new adapter shows.
            entries = list;
            if (getPttActivity() != null) {
                LogListAdapter adapter = new LogListAdapter(getPttActivity(), entries, this.pttService, pttService, logHelper);
                FileLogger.debug(LOG_CLASS, "Populating log list with "+entries.size()+" entries");
                logList.setAdapter(adapter);
                // Registered on each bind so taps on any row open the detail dialog in
                // onItemClick.
                logList.setOnItemClickListener(this);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FileLogger.debug(LOG_CLASS, this + ".onDestroy()" );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!item.hasSubMenu()) {
            switch (item.getItemId()) {
                case 1:
                    PttpLib pttService = PttpLib.Companion.getInstance(getAppContext());
                    SQLiteOpenHelper helper = pttService.getCallTracker();

                    // With no call tracker nothing is deleted or reloaded, yet item 1 is still
                    // reported as handled.
                    if (helper != null) {
                        synchronized (helper) {
                            SQLiteDatabase database = null;
                            try {
                                FileLogger.debug("LogDatabase", "removeAllLog");
                                database = helper.getWritableDatabase();
                                // Only rows whose EVENT is 0, 1 or 2 are removed, the three values
                                // the detail dialog titles; rows with any other EVENT stay in the
                                // table.
                                database.delete("ptt_log", "EVENT = 0 OR EVENT = 1 OR EVENT = 2", null);
                            } catch (Exception e) {
                                FileLogger.log(6, "LogDatabase", "removeAllLog:e: ", e);
                            } finally {
                                if (database != null) {
                                    try {
                                        database.close();
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        }
                        // Rebuilds the list from the table so the removed rows leave the screen.
                        loadLogs();
                    }
                    break;
            }
        }

        // Only item 1 (and a submenu opener) is reported as handled.
        return item.hasSubMenu() || item.getItemId() == 1;
    }


    @Override
    public void onPause() {
        super.onPause();
        FileLogger.debug(LOG_CLASS, this + ".onPause()" );
    }

    @Override
    public void onResume() {
        super.onResume();
        FileLogger.debug(LOG_CLASS, this + ".onResume()" );
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        FragmentActivity context = getActivity();
        // The tapped position indexes entries directly, which relies on the adapter holding this
        // same list in the same order.
        PttLogEntry pttLogEntry = entries.get(position);
        final View dialogContainer = LayoutInflater.from(context).inflate(R.layout.log_dialog, null, false);
        TextView title, callType, name, uri, date, duration;
        title = (TextView) dialogContainer.findViewById(R.id.title);
        callType = (TextView) dialogContainer.findViewById(R.id.callType);
        name = (TextView) dialogContainer.findViewById(R.id.name);
        uri = (TextView) dialogContainer.findViewById(R.id.uri);
        date = (TextView) dialogContainer.findViewById(R.id.date);
        duration = (TextView) dialogContainer.findViewById(R.id.duration);
        ImageView icon = (ImageView) dialogContainer.findViewById(R.id.call_type_icon);

        uri.setText(pttLogEntry.uri);
        String timeMsg = getString(R.string.LogList_Duration) + " ";

        // The stored duration in milliseconds is split by truncating division; for example
        // 90061500 ms gives d=1, h=25%24=1, m=1501%60=1, s=90061%60=1, shown as 1d 1h 1m 1s.
        long ms = pttLogEntry.duration;
        long s = (ms / 1000) % 60;
        long m = (ms / (60 * 1000)) % 60;
        long h = (ms / (60 * 60 * 1000)) % 24;
        long d = (ms / (24 * 60 * 60 * 1000));

        String days = "";
        // Days appear only when non-zero, while hours, minutes and seconds always appear, so 5000
        // ms shows as 0h 0m 5s.
        if(d > 0) days = d+"d ";

        String hours = h+"h ";
        String minutes = m+"m ";
        String seconds = s+"s";
        FileLogger.debug(LOG_CLASS, "Duration is: " + ms + " Time is: " + (days + hours + minutes + seconds));
        duration.setText(timeMsg + days + hours + minutes + seconds);

        // callType indexes the PttpCallType array resource through getTypedString, and the label
        // is wrapped in parentheses.
        callType.setText("(" + logHelper.config.getTypedString(R.array.PttpCallType, pttLogEntry.callType) + ")");

        // A contact built from the logged uri and name supplies getDisplayName for the name line.
        PttpContact pttpContact = new PttpContact(
                PttpModuleJNI.new_PttpContact__SWIG_2(pttLogEntry.uri, pttLogEntry.name), true);

        // Call type 3 is shown with a fixed one-to-many label instead of the contact name
        name.setText(pttLogEntry.callType == 3
                ? logHelper.resources.getString(R.string.CallName_One2Many)
                : pttpContact.getDisplayName());

        FileLogger.debug(LOG_CLASS, "Date is: " + pttLogEntry.date);
        date.setText(getString(R.string.LogList_Date) + " " +
                android.text.format.DateFormat.format(dateFormat, pttLogEntry.date));

        // An EVENT other than 0, 1 or 2 leaves the title as the layout defines it.
        switch (pttLogEntry.event) {
            case 0:
                title.setText(R.string.LogList_OutgoingCall);
                break;
            case 1:
                title.setText(R.string.LogList_ReceivedCall);
                break;
            case 2:
                title.setText(R.string.LogList_MissedCall);
                break;
        }
        icon.setImageDrawable(IconFactory.getStatusIcon(pttLogEntry.event));
        // With no activity the dialog is not shown, although its views were already filled.
        if (context != null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            builder.customView(dialogContainer, false);
            builder.positiveText(R.string.LogList_OK);
            builder = builder.negativeText(R.string.LogList_Delete);
            // Only the Delete button gets a callback, which receives this fragment and the tapped
            // entry; OK has none attached.
            MessageActionCallback callback = new MessageActionCallback(this, pttLogEntry);
            builder.onNegative(callback);
            builder.show();
        }
    }
}
