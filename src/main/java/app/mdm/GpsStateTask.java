/*
 * Runnable that records a GPS on or off change. It saves the flag under the "gps" preference,
 * inserts a Gps row holding 3 when enabled and 2 when disabled, then signals
 * MdmController.notifier.
 */
package app.mdm;

import android.content.SharedPreferences;

import com.dornefen.ptt.mdm.MDMReceiver;

import app.attachment.FileLogger;

import com.dornefen.ptt.mdm.db.entity.Gps;

public final class GpsStateTask implements Runnable {
    public final boolean enabled;
    public final MDMReceiver receiver;

    @Override
    public final void run() {
        boolean gps = this.enabled;
        MDMReceiver receiver = this.receiver;
        Gps gps2 = new Gps(0, gps ? 3 : 2, System.currentTimeMillis());
        FileLogger.info(receiver.tag, "insert: " + gps2);
        // Unlike the battery task, preferences are written before the insert; a null prefs or
        // editor only skips the preference.
        SharedPreferences prefs = receiver.prefs;
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                SharedPreferences.Editor updated = editor.putBoolean("gps", gps);
                if (updated != null) {
                    updated.apply();
                }
            }
        }
        receiver.getDatabase().getGpsDao().insert(gps2);
        MdmController.notifier.signal();
    }

    public GpsStateTask(boolean enabled, MDMReceiver receiver) {
        this.enabled = enabled;
        this.receiver = receiver;
    }
}
