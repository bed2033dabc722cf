/*
 * Keeps a charging-constrained WakeLockWorker queued in WorkManager and starts a new one each time
 * it succeeds. The scheduler is its own LifecycleOwner: startWorker moves the lazily created
 * registry to STARTED so the WorkInfo LiveData delivers updates to WorkInfoObserver, and
 * stopWorker moves it to STOPPED and detaches. The static workerScheduled flag and lock are shared
 * across instances, so a second startWorker call does nothing until the flag is cleared.
 */
package app.mdm;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.LiveData;

import com.dornefen.ptt.mdm.WakeLockWorker;

import androidx.work.Constraints;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.Job;

public final class MdmWorkScheduler implements LifecycleOwner {
    public static boolean workerScheduled;
    public static final Object lock = new Object();
    /**
     * Created on the first getRegistry call, which the Lifecycle interface reaches through
     * getLifecycle.
     */
    public final Lazy lifecycleRegistry$delegate = LazyKt.lazy(new LifecycleRegistryFactory());
    public final WorkManager workManager;
    private LiveData currentWorkInfo;

    public MdmWorkScheduler(Context context) {
        WorkManager workManagerImpl = WorkManager.getInstance(context);
        this.workManager = workManagerImpl;
    }

    @Override
    public Lifecycle getLifecycle() {
        return getRegistry();
    }

    public final LifecycleRegistry getRegistry() {
        return (LifecycleRegistry) this.lifecycleRegistry$delegate.getValue();
    }

    /**
     * LifecycleRegistry and LiveData.observe must be used on the main thread, so startWorker and
     * stopWorker must be called there.
     */
    public final void startWorker() {
        synchronized (lock) {
            if (!workerScheduled) {
                workerScheduled = true;
                OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(WakeLockWorker.class);
                Constraints.Builder constraintsBuilder = new Constraints.Builder();
                constraintsBuilder.setRequiresCharging(true);
                Constraints constraints = constraintsBuilder.build();
                requestBuilder.setConstraints(constraints);
                requestBuilder.addTag("MDMWatchlogTAG");
                WorkRequest worker = requestBuilder.build();
                this.workManager.enqueue(worker);
                // ON_START comes before observe because LiveData delivers values only to observers
                // whose owner is at least STARTED.
                getRegistry().handleLifecycleEvent(Lifecycle.Event.ON_START);
                LiveData workInfo = this.workManager.getWorkInfoByIdLiveData(worker.getId());
                this.currentWorkInfo = workInfo;
                workInfo.observe(this, new WorkInfoObserver(this, workInfo));
            }
        }
    }

    /**
     * Removes the observer and stops the lifecycle, then calls a0(null) on any current job.
     * Exceptions are swallowed, and the flag stays cleared.
     */
    public final void stopWorker() {
        synchronized (lock) {
            if (workerScheduled) {
                // Cleared before the try, so a failure during cleanup still leaves the scheduler
                // able to start again.
                workerScheduled = false;
                try {
                    if (this.currentWorkInfo != null) {
                        this.currentWorkInfo.removeObservers(this);
                        this.currentWorkInfo = null;
                    }
                    getRegistry().handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    Job job = WakeLockWorker.Companion.getJob();
                    if (job != null) {
                        // A null cause makes the coroutine Job use its default cancellation
                        // exception.
                        job.cancel((java.util.concurrent.CancellationException) null);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    private final class LifecycleRegistryFactory extends Lambda implements Function0 {
        @Override
        public final Object invoke() {
            return new LifecycleRegistry(MdmWorkScheduler.this);
        }

        LifecycleRegistryFactory() {
            super(0);
        }
    }
}
