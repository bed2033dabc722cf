/*
 * Dialog button listener that opens the system location source settings from the activity.
 */
package core;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.dornefen.ptt.PTTActivity;

import app.attachment.FileLogger;

/** Yes on "location is off": opens the system location settings. */
public final class PositiveCallback implements DialogInterface.OnClickListener {
    public final PTTActivity activity;

    public PositiveCallback(PTTActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } catch (ActivityNotFoundException e) {
            FileLogger.warn("PttActivity", "No location settings screen: " + e);
        }
    }
}
