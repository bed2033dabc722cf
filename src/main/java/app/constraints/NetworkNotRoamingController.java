/*
 * Applies to work specs whose required network type is NOT_ROAMING, fed by the shared network
 * state tracker. From API 24 (N) a spec is held back unless the connection is up and not roaming.
 * Earlier versions only require a connection, so roaming passes there.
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
 * A {@link ConstraintController} for tracking the {@link NetworkType#NOT_ROAMING} constraint.
 */
public class NetworkNotRoamingController extends ConstraintController<NetworkState> {

    /**
     * Log tag built by Logger.tagWithPrefix.
     */
    public static final String TAG = Logger.tagWithPrefix("NetworkNotRoamingCtrlr");

    public NetworkNotRoamingController(Context context, TaskExecutor taskExecutor) {
        super(TrackerManager.getInstance(context, taskExecutor).networkStateTracker);
    }

    @Override
    public boolean matchesWorkSpec(@NonNull WorkSpec workSpec) {
        return workSpec.constraints.requiredNetworkType == NetworkType.NOT_ROAMING;
    }

    @Override
    public boolean isConstrained(@NonNull NetworkState state) {
        boolean constrained;
        // The debug message is logged on every check below API 24. For example, a connected
        // roaming state passes on API 23 but is constrained on API 24.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Logger.get().debug(TAG,
                    "Not-roaming network constraint is not supported before API 24, "
                            + "only checking for connected state.");
            constrained = !state.isConnected;
        } else {
            constrained = !(state.isConnected && state.isNotRoaming);
        }
        return constrained;
    }
}
