/*
 * Runs one of several background jobs, chosen by kind, on a target whose type depends on that
 * kind. Kinds 3 and 5 are handled directly in run, and every other kind goes to doRun. There, kind
 * 4 drives MdmController's long-running loop and all remaining kinds record a WakeLockWorker
 * watch-log entry. The kind-4 loop blocks on MdmController.lock between passes and keeps going
 * until its thread is seen interrupted at the loop check or the controller's running flag turns
 * false.
 */
package app.callbacks;

import com.dornefen.ptt.mdm.MDMReceiver;
import com.dornefen.ptt.mdm.WakeLockWorker;
import com.dornefen.ptt.pttp;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;

import app.attachment.FileLogger;
import app.bluetooth.ConnectOrSyncTask;
import app.mdm.MdmController;
import app.ui.LoginFragment;

import com.dornefen.ptt.mdm.db.entity.Power;
import com.dornefen.ptt.mdm.db.entity.WatchLog;

import kotlin.jvm.internal.Intrinsics;

/**
 * Runnable that dispatches to one of several tasks by its kind.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DispatchRunnable(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 3: {
                final LoginFragment _this = (LoginFragment) this.target;
                _this.pendingLogin = false;
                break;
            }
            case 4: {
                doRun();
                break;
            }
            // Records a WatchLog with a zero timestamp and a Power entry stamped with the current
            // time, then signals MdmController.notifier.
            case 5: {
                final MDMReceiver _this = (MDMReceiver) this.target;
                final int i = MDMReceiver.DEFAULT_FLAGS;
                Intrinsics.checkNotNullParameter(_this, "this$0");
                WatchLog event = new WatchLog(0, 0L);
                _this.getDatabase().getWatchLogDao().insert(event);
                Power power = new Power(0, false, System.currentTimeMillis());
                FileLogger.info(_this.tag, Intrinsics.stringPlus("insert: ", power));
                _this.getDatabase().getPowerDao().insert(power);
                MdmController.notifier.signal();
                break;
            }

            // Kind 4 above also reaches doRun; both paths end in the same switch there.
            default: {
                doRun();
            }
        }
    }

    private void doRun() {
        switch (this.kind) {
            case 4: {
                final MdmController _this = (MdmController) this.target;
                final MdmController.LockNotifier m = MdmController.notifier;
                Intrinsics.checkNotNullParameter(_this, "this$0");
                // The startup task runs once, in its own transaction, before the first sleep.
                _this.database.runInTransaction(new app.mdm.MdmStartupTask(_this));
                try {
                    // Waits 120000 ms, two minutes, before looping. An interrupt here is forwarded
                    // to handlerThread, and catching it clears this thread's interrupted status.
                    Thread.sleep(120000);
                } catch (Exception e) {
                    if (e instanceof InterruptedException) {
                        if (_this.handlerThread != null) {
                            _this.handlerThread.interrupt();
                        }
                    } else {
                        StringWriter sw = new StringWriter();
                        PrintWriter pw = new PrintWriter(sw);
                        e.printStackTrace(pw);
                        pw.flush();
                        String fullStackTrace = sw.toString();
                        Intrinsics.checkNotNullExpressionValue(fullStackTrace, "sw.toString()");
                        FileLogger.log(6, "MDMController", Intrinsics.stringPlus("Error: ", fullStackTrace), e);
                    }
                }
                // Each pass runs a ConnectOrSyncTask when ptt is set, then blocks until
                // MdmController.lock is notified; Thread.interrupted() also clears the flag it
                // reads.
                while (!Thread.interrupted() && _this.running) {
                    try {
                        final pttp pushToTalk = _this.ptt;
                        if (pushToTalk != null) {
                            _this.database.runInTransaction(new ConnectOrSyncTask(_this, pushToTalk, 2));
                        }
                        Object lock = MdmController.lock;
                        // wait may only be called while holding the lock's monitor, hence the
                        // synchronized block.
                        synchronized (lock) {
                            lock.wait();
                            FileLogger.debug("MDMController", "event received");
                        }
                    } catch (Exception e) {
                        if (e instanceof InterruptedException && _this.handlerThread != null) {
                            _this.handlerThread.interrupt();
                            FileLogger.log(6, "MDMController", Intrinsics.stringPlus("Error: ", e.getMessage()), e);
                        } else {
                            FileLogger.log(6, "MDMController", Intrinsics.stringPlus("Error: ", e.getMessage()), e);
                        }
                    }
                }
                break;
            }
            // Any kind other than 3, 4 and 5 lands here, recording a WatchLog with the current
            // time.
            default: {
                final WakeLockWorker _this = (WakeLockWorker) this.target;

                WatchLog event = new WatchLog(0, System.currentTimeMillis());
                FileLogger.debug(_this.getTag(), Intrinsics.stringPlus("working... ", event));
                _this.getDatabase().getWatchLogDao().insert(event);
                break;
            }
        }
    }
}
