/*
 * Schedules and cancels wake-up alarms that deliver WorkManager's delay-met intent for a work spec
 * at a given wall-clock time. startAlarm is the entry point. It reuses the system id already
 * stored for the work spec, or allocates a fresh one from a counter kept in the work database, and
 * then arms the alarm through setAlarm. cancelAlarm and setAlarm build the PendingIntent from the
 * same id and the same intent, so a later cancel matches an earlier set. startAlarm reads and
 * writes the database, so it must not run on the main thread.
 */
package alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.work.Logger;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.background.systemalarm.CommandHandler;
import androidx.work.impl.model.Preference;
import androidx.work.impl.model.SystemIdInfo;
import androidx.work.impl.utils.IdGenerator;

public class AlarmScheduler {
    /**
     * Log tag, used by the debug message in cancelAlarm.
     */
    public static final String TAG = Logger.tagWithPrefix("Alarms");

    /**
     * alarmId becomes the PendingIntent request code, so setting again with the same id and work
     * spec replaces the earlier alarm, because AlarmManager keeps one alarm per matching
     * PendingIntent. triggerAt is wall-clock milliseconds, since RTC_WAKEUP is used, and that mode
     * also wakes the device.
     */
    public static void setAlarm(Context context, String workSpecId, int alarmId, long triggerAt) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
        int pendingIntentFlags = 134217728;
        if (Build.VERSION.SDK_INT >= 23) {
            pendingIntentFlags = 201326592;
        }

        PendingIntent pendingIntent = PendingIntent.getService(context, alarmId, CommandHandler.createDelayMetIntent(context, workSpecId), pendingIntentFlags);
        // If the alarm service is unavailable, the pending intent is still created but nothing is
        // scheduled, and no error is reported.
        if (alarmManager != null) {
            // From KitKat on, plain set may be batched by the system, so setExact is used to fire
            // at triggerAt.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
            }
        }
    }

    /**
     * Rebuilds an equal PendingIntent to find the alarm, so it must get the same workSpecId and
     * alarmId that setAlarm received, or nothing matches.
     */
    public static void cancelAlarm(Context context, String workSpecId, int alarmId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
        int pendingIntentFlag = 536870912;
        if (Build.VERSION.SDK_INT >= 23) {
            pendingIntentFlag = 603979776;
        }

        PendingIntent pendingIntent = PendingIntent.getService(context, alarmId, CommandHandler.createDelayMetIntent(context, workSpecId), pendingIntentFlag);
        // When getService returns no intent there is nothing to cancel, so both the log and the
        // cancel are skipped.
        if (pendingIntent != null && alarmManager != null) {
            Logger.get().debug(TAG, String.format("Cancelling existing alarm with (workSpecId, systemId) (%s, %s)", workSpecId, alarmId));
            alarmManager.cancel(pendingIntent);
        }
    }

    public static void startAlarm(Context context, WorkManagerImpl workManagerImpl, String workSpecId, long triggerAt) {
        WorkDatabase workDatabase = workManagerImpl.getWorkDatabase();

        // A stored id means an alarm may already be pending for this work spec. It is cancelled
        // and re-armed under the same id, so rescheduling keeps one id per work spec.
        SystemIdInfo systemIdInfo = workDatabase.systemIdInfoDao().getSystemIdInfo(workSpecId);
        if (systemIdInfo != null) {
            cancelAlarm(context, workSpecId, systemIdInfo.systemId);
            setAlarm(context, workSpecId, systemIdInfo.systemId, triggerAt);
        } else {
            int alarmId;
            // Holding the IdGenerator class lock and doing the read and the write in one
            // transaction stops two callers from reading the same counter value and handing out
            // the same id.
            synchronized (IdGenerator.class) {
                workDatabase.assertNotMainThread();
                workDatabase.beginTransaction();

                try {
                    // On first use the counter is absent and the id is 0. Example: a stored value
                    // of 41 gives this alarm id 41 and saves 42.
                    Long nextAlarmId = workDatabase.preferenceDao().getLongValue("next_alarm_manager_id");
                    alarmId = 0;
                    if (nextAlarmId != null) {
                        alarmId = nextAlarmId.intValue();
                    }

                    int nextAlarmId2 = 0;
                    // At Integer.MAX_VALUE the counter wraps to 0 instead of overflowing to a
                    // negative id.
                    if (alarmId != Integer.MAX_VALUE) {
                        nextAlarmId2 = alarmId + 1;
                    }

                    Preference newPreference = new Preference("next_alarm_manager_id", nextAlarmId2);
                    workDatabase.preferenceDao().insertPreference(newPreference);
                    workDatabase.setTransactionSuccessful();
                } finally {
                    workDatabase.endTransaction();
                }
            }

            // The work-spec-to-id mapping is stored after the transaction ends, so the next
            // startAlarm for this work spec takes the reuse branch.
            SystemIdInfo newSystemIdInfo = new SystemIdInfo(workSpecId, alarmId);
            workDatabase.systemIdInfoDao().insertSystemIdInfo(newSystemIdInfo);
            setAlarm(context, workSpecId, alarmId, triggerAt);
        }
    }
}
