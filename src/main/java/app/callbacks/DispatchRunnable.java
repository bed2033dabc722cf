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

import entities.Event;
import entities.Power;

import runtime.Checks;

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
        // Kind 4 and every unlisted kind both go through doRun, which treats 4 as MdmController
        // and the rest as WakeLockWorker.
        switch (this.kind) {
            case 1: {
                ((LoggingDatabase) this.target).queryCallback.onQuery("BEGIN DEFERRED TRANSACTION", Collections.emptyList());
                break;
            }
            case 2: {
                final LoggingStatement initializer = (LoggingStatement) this.target;
                initializer.queryCallback.onQuery(initializer.sql, initializer.bindArgs);
                break;
            }
            case 0: {
                final ChangeTracker tracker = (ChangeTracker) this.target;
                // Locks are taken tracker first, then tableStates; other code holding both must
                // use the same order to avoid deadlock.
                synchronized (tracker) {
                    tracker.refreshPending = false;
                    final ChangeTracker.TableStates observer = tracker.tableStates;
                    synchronized (observer) {
                        // Every table flag is cleared and needsSync set while both locks are held,
                        // so readers never see a half-reset state.
                        Arrays.fill(observer.flags, false);
                        observer.needsSync = true;
                    }
                }
                break;
            }
            case 3: {
                final LoginFragment _this = (LoginFragment) this.target;
                _this.pendingLogin = false;
                break;
            }
            case 4: {
                doRun();
                break;
            }
            case 5: {
                final MDMReceiver _this = (MDMReceiver) this.target;
                final int i = MDMReceiver.DEFAULT_FLAGS;
                Checks.requireParameter(_this, "this$0");
                // This event is stamped with time 0, unlike WakeLockWorker's current-time events.
                Event event = new Event(0, 0L);
                _this.getDatabase().eventDao().insert(event);
                Power power = new Power(0, false, System.currentTimeMillis());
                FileLogger.info(_this.tag, Checks.concat("insert: ", power));
                _this.getDatabase().powerDao().insert(power);
                // Signalled only after both rows are inserted, so a woken waiter sees them.
                MdmController.lockNotifier.signal();
                break;
            }

            default: {
                doRun();
            }
        }
    }

    private void doRun() {
        switch (this.kind) {
            case 4: {
                final MdmController _this = (MdmController) this.target;
                final MdmController.LockNotifier m = MdmController.lockNotifier;
                Checks.requireParameter(_this, "this$0");
                _this.database.post(new androidx.emoji2.text.k_2(_this, 3));
                try {
                    // Waits 120000 ms, two minutes, after posting the first task and before the
                    // loop starts.
                    Thread.sleep(120000);
                } catch (Exception e) {
                    // sleep clears this thread's interrupt status when it throws, so the loop
                    // below stops only if handlerThread.interrupt() sets it again here or running
                    // turns false.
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
                        Checks.requireResult(fullStackTrace, "sw.toString()");
                        FileLogger.log(6, "MDMController", Checks.concat("Error: ", fullStackTrace), e);
                    }
                }
                // Each pass posts a connect-or-sync task when pushToTalk is set, then blocks until
                // lock is notified.
                while (!Thread.interrupted() && _this.running) {
                    try {
                        final pttp pushToTalk = _this.pushToTalk;
                        if (pushToTalk != null) {
                            _this.database.post(new ConnectOrSyncTask(_this, pushToTalk, 2));
                        }
                        Object lock = MdmController.lock;
                        synchronized (lock) {
                            // wait must hold lock's monitor or it throws
                            // IllegalMonitorStateException; a spurious wakeup just runs another
                            // pass.
                            lock.wait();
                            FileLogger.debug("MDMController", "event received");
                        }
                    } catch (Exception e) {
                        // Other exceptions are logged and the loop carries on.
                        if (e instanceof InterruptedException && _this.handlerThread != null) {
                            _this.handlerThread.interrupt();
                            FileLogger.log(6, "MDMController", Checks.concat("Error: ", e.getMessage()), e);
                        } else {
                            FileLogger.log(6, "MDMController", Checks.concat("Error: ", e.getMessage()), e);
                        }
                    }
                }
                break;
            }
            default: {
                final WakeLockWorker _this = (WakeLockWorker) this.target;

                // Each run inserts one event stamped with the current time.
                Event event = new Event(0, System.currentTimeMillis());
                FileLogger.debug(_this.tag, Checks.concat("working... ", event));
                _this.database.eventDao().insert(event);
                break;
            }
        }
    }
}
