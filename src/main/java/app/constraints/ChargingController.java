/*
 * Applies to work specs that require charging, fed by TrackerManager's shared charging tracker. A
 * reported false, meaning not charging, holds those specs back as constrained.
 */
package app.constraints;

import android.content.Context;

import app.work.executor.TaskExecutor;

import app.work.trackers.TrackerManager;

import app.work.model.WorkSpec;

public class ChargingController extends ConstraintController<Boolean> {

    /**
     * @param context            The application's context
     * @param taskExecutor The taskExecutor
     */
    public ChargingController(Context context, TaskExecutor taskExecutor) {
        // Every ChargingController built from the same TrackerManager instance listens to the same
        // tracker.
        super(TrackerManager.getInstance(context, taskExecutor).chargingTracker);
    }

    @Override
    public boolean matchesWorkSpec(WorkSpec workSpec) {
        return workSpec.constraints.requiresCharging;
    }

    @Override
    public boolean isConstrained(Boolean isCharging) {
        return !isCharging;
    }
}
