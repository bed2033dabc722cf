package app.mdm;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.LiveData;

import com.dornefen.ptt.mdm.WakeLockWorker;

import hb.v0_2;

import o1.b_2;
import o1.l_2;
import o1.p_2;
import o1.q_2;

/**
 * Is its own LifecycleOwner, so the work-info LiveData is observed only between ON_START at
 * scheduling and ON_STOP at completion or stop.
 */
public final class MdmWorkScheduler implements LifecycleOwner {
    /**
     * Static, so shared by every instance; both methods here change it under lock.
     */
    public static boolean workerScheduled;
    public static final Object lock = new Object();
    public final ra.c_2 lifecycleRegistry$delegate = new ra.f_2<>(new LifecycleRegistryFactory(), null, 2);
    public final p_2 workManager;

    public MdmWorkScheduler(Context context) {
        p1.j_2 workManagerImpl = p1.j_2.d(context);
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
     * Schedules at most one request at a time: while workerScheduled is set, further calls do
     * nothing.
     */
    public final void startWorker() {
        synchronized (lock) {
            if (!workerScheduled) {
                workerScheduled = true;
                q_2.a_2 requestBuilder = new l_2.a_2(WakeLockWorker.class);
                b_2.a_2 constraintsBuilder = new b_2.a_2();
                constraintsBuilder.a = true;
                b_2 constraints = new b_2(constraintsBuilder);
                requestBuilder.b.j = constraints;
                requestBuilder.c.add("MDMWatchlogTAG");
                q_2 worker = (l_2) requestBuilder.a();
                this.workManager.b(worker);
                // Started before observe so the observer is active when the SUCCEEDED update
                // arrives.
                getRegistry().handleLifecycleEvent(Lifecycle.Event.ON_START);
                LiveData workInfo = this.workManager.c(worker.a);
                workInfo.observe(this, new WorkInfoObserver(this, workInfo));
            }
        }
    }

    /**
     * Stops the lifecycle, leaving the observer inactive, then calls a0(null) on any current job.
     * Exceptions are swallowed, and the flag stays cleared.
     */
    public final void stopWorker() {
        synchronized (lock) {
            if (workerScheduled) {
                workerScheduled = false;
                try {
                    getRegistry().handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    v0_2 job = WakeLockWorker.job;
                    if (job != null) {
                        job.a0(null);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    private final class LifecycleRegistryFactory extends ab.c_2 implements za.a_2 {
        @Override
        public final Object a() {
            return new LifecycleRegistry(MdmWorkScheduler.this);
        }

        LifecycleRegistryFactory() {
            super(0);
        }
    }
}
