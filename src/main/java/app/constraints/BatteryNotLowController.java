package app.constraints;

import android.content.Context;

import app.work.executor.TaskExecutor;

import app.work.trackers.TrackerManager;

import app.work.model.WorkSpec;

/**
 * Controller to track whether battery isn't low.
 */
public class BatteryNotLowController extends ConstraintController<Boolean> {

    /**
     * @param context            The application's context
     * @param taskExecutor The executor
     */
    public BatteryNotLowController(Context context, TaskExecutor taskExecutor) {
        super(TrackerManager.getInstance(context, taskExecutor).batteryNotLowTracker);
    }

    @Override
    public boolean matchesWorkSpec(WorkSpec workSpec) {
        return workSpec.constraints.requiresBatteryNotLow;
    }

    /**
     * Constrained while the tracker reports a low battery. A null state is screened out in
     * notifyConstraints first, so unboxing never sees null.
     */
    @Override
    public boolean isConstrained(Boolean batteryNotLowValue) {
        return !batteryNotLowValue;
    }
}
