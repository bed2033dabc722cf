/*
 * Observer on one WorkManager request's WorkInfo that chains the next WakeLockWorker when the
 * current one succeeds. Failed or cancelled work is ignored, so the chain stops there.
 */
package app.mdm;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import androidx.work.WorkInfo;

public final class WorkInfoObserver implements Observer {
    public final MdmWorkScheduler scheduler;
    public final LiveData liveData;

    // Once the worker has finished, detach from its LiveData and schedule the next one.
    @Override
    public final void onChanged(Object obj) {
        MdmWorkScheduler owner = this.scheduler;
        LiveData liveData = this.liveData;
        WorkInfo it = (WorkInfo) obj;
        if (it.getState() == WorkInfo.State.SUCCEEDED) {
            // Skipped if stopWorker already cleared the flag. The flag must be cleared before
            // startWorker, which otherwise returns at once.
            if (MdmWorkScheduler.workerScheduled) {
                owner.getRegistry().handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                liveData.removeObservers(owner);
                MdmWorkScheduler.workerScheduled = false;
                owner.startWorker();
            }
        }
    }

    public WorkInfoObserver(MdmWorkScheduler scheduler, LiveData liveData) {
        this.scheduler = scheduler;
        this.liveData = liveData;
    }
}
