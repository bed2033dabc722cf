package app.mdm;

import com.dornefen.ptt.mdm.db.entity.Power;
import com.dornefen.ptt.mdm.db.entity.WatchLog;

import app.attachment.FileLogger;

/**
 * Runs once when the MDM upload thread starts. WakeLockWorker keeps WatchLog row 0 stamped with
 * the time the app was last alive, and a clean shutdown (DispatchRunnable kind 5) resets it to 0:
 * a non-zero stamp means the device went off without a shutdown, which is stored as a power-off
 * event at that time.
 */
public final class MdmStartupTask implements Runnable {
    public final MdmController controller;

    public MdmStartupTask(MdmController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        WatchLog last = controller.database.getWatchLogDao().getById(0);
        if (last != null && last.date != 0L) {
            Power power = new Power(0, false, last.date);
            FileLogger.info("MDMController", "insert: " + power);
            controller.database.getPowerDao().insert(power);
            controller.database.getWatchLogDao().insert(new WatchLog(0, 0L));
            MdmController.notifier.signal();
        }
    }
}
