/*
 * Applies to work specs that require device idle, fed by TrackerManager's shared idle tracker. A
 * reported false holds them back and true lets them through.
 */
package app.constraints;

import android.content.Context;

import androidx.annotation.NonNull;

import app.work.executor.TaskExecutor;

import app.work.trackers.TrackerManager;

import app.work.model.WorkSpec;

/**
 * A {@link ConstraintController} for tracking the device idle constraint.
 */
public class IdleController extends ConstraintController<Boolean> {

    public IdleController(Context context, TaskExecutor taskExecutor) {
        super(TrackerManager.getInstance(context, taskExecutor).idleTracker);
    }

    @Override
    public boolean matchesWorkSpec(@NonNull WorkSpec workSpec) {
        return workSpec.constraints.requiresDeviceIdle;
    }

    @Override
    public boolean isConstrained(@NonNull Boolean isIdle) {
        // A false value, meaning the device is not idle, counts as constrained.
        return !isIdle;
    }
}
