/*
 * Applies to work specs whose required network type is METERED, fed by the shared network state
 * tracker. From API 26 a spec is held back unless the connection is both up and metered, so an
 * unmetered connection counts as constrained. Earlier versions check connectivity only.
 */
package app.constraints;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import app.work.Logger;
import app.work.NetworkType;

import app.work.constraints.NetworkState;

import app.work.trackers.TrackerManager;

import app.work.executor.TaskExecutor;

import app.work.model.WorkSpec;

/**
 * A {@link ConstraintController} for tracking the {@link NetworkType#METERED} constraint.
 */
public class NetworkMeteredController extends ConstraintController<NetworkState> {

    /**
     * Log tag built by Logger.tagWithPrefix.
     */
    public static final String TAG = Logger.tagWithPrefix("NetworkMeteredCtrlr");

    public NetworkMeteredController(Context context, TaskExecutor taskExecutor) {
        super(TrackerManager.getInstance(context, taskExecutor).networkStateTracker);
    }

    @Override
    public boolean matchesWorkSpec(@NonNull WorkSpec workSpec) {
        return workSpec.constraints.requiredNetworkType == NetworkType.METERED;
    }

    @Override
    public boolean isConstrained(@NonNull NetworkState state) {
        boolean constrained;
        // Below API 26 the metered flag is ignored and the debug message is logged on every check.
        // For example, a connected unmetered state passes on API 25 but is constrained on API 26.
        if (Build.VERSION.SDK_INT < 26) {
            Logger.get().debug(TAG,
                    "Metered network constraint is not supported before API 26, "
                            + "only checking for connected state.");
            constrained = !state.isConnected;
        } else {
            constrained = !(state.isConnected && state.isMetered);
        }
        return constrained;
    }
}
