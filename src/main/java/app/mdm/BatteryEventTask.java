/*
 * Runnable that does one of two jobs, chosen by kind. For kind 0 it logs a failed event send and
 * clears the matching pending flag on an MdmController. For any other kind it stores a battery
 * level row through an MDMReceiver and saves the level in its preferences. Both paths end by
 * signalling MdmController.notifier, which wakes threads waiting on the controller lock.
 */
package app.mdm;

import android.content.SharedPreferences;

import com.dornefen.ptt.mdm.MDMReceiver;

import app.attachment.FileLogger;

import com.dornefen.ptt.mdm.db.entity.Battery;

public final class BatteryEventTask implements Runnable {
    public final int kind;
    public final int value;
    /**
     * Cast to MdmController when kind is 0 and to MDMReceiver otherwise; a mismatched object fails
     * with ClassCastException in run.
     */
    public final Object target;

    // Kind 0 reports an event that failed to send; any other kind stores a battery level.
    @Override
    public final void run() {
        switch (kind) {
            case 0:
                onSendFailed(value, (MdmController) target);
                break;
            default:
                insertBatteryLevel(value, (MDMReceiver) target);
                break;
        }
    }

    /**
     * Event types 0 to 4 each clear one pending flag. The notifier is signalled even for an
     * unknown type, which only gets an error log.
     */
    private static void onSendFailed(int eventType, MdmController controller) {
        FileLogger.info("MDMController", "send event " + eventType + " failed");

        switch (eventType) {
            case 0:
                controller.networkPending = false;
                break;
            case 1:
                controller.providerPending = false;
                break;
            case 2:
                controller.gpsPending = false;
                break;
            case 3:
                controller.sensorPending = false;
                break;
            case 4:
                controller.batteryPending = false;
                break;
            default:
                FileLogger.error("MDMController", "unknown type " + eventType + " event can't be delete");
        }

        MdmController.notifier.signal();
    }

    /**
     * Arguments come in the order value, target, kind, which differs from the field order; new
     * BatteryEventTask(57, receiver, 1) stores battery level 57.
     */
    public BatteryEventTask(int value, Object target, int kind) {
        this.kind = kind;
        this.value = value;
        this.target = target;
    }

    private static void insertBatteryLevel(int batteryLevel, MDMReceiver receiver) {
        Battery battery = new Battery(0, batteryLevel, System.currentTimeMillis());
        FileLogger.info(receiver.tag, "insert: " + battery);
        receiver.getDatabase().getBatteryDao().insert(battery);
        MdmController.notifier.signal();

        // The preference write comes after the database insert and signal, and is skipped when
        // prefs or the editor is null; apply() writes asynchronously.
        SharedPreferences prefs = receiver.prefs;
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                SharedPreferences.Editor updated = editor.putInt("battery", batteryLevel);
                if (updated != null) {
                    updated.apply();
                }
            }
        }
    }
}
