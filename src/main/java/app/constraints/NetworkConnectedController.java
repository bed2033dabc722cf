/*
 * Applies only to work specs whose required network type is exactly CONNECTED, fed by the shared
 * network state tracker. On API 26 and above a network must be both connected and validated. Below
 * 26, connected alone is enough: a connected but unvalidated state passes there and is constrained
 * on 26+.
 */
package app.constraints;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import app.work.NetworkType;

import app.work.constraints.NetworkState;

import app.work.trackers.TrackerManager;

import app.work.executor.TaskExecutor;

import app.work.model.WorkSpec;

/**
 * A {@link ConstraintController} for tracking the {@link NetworkType#CONNECTED} constraint.
 */
public class NetworkConnectedController extends ConstraintController<NetworkState> {
    public NetworkConnectedController(Context context, TaskExecutor taskExecutor) {
        super(TrackerManager.getInstance(context, taskExecutor).networkStateTracker);
    }

    @Override
    public boolean matchesWorkSpec(@NonNull WorkSpec workSpec) {
        // Exact comparison, so a spec requiring UNMETERED or METERED is not matched here.
        return workSpec.constraints.requiredNetworkType == NetworkType.CONNECTED;
    }

    @Override
    public boolean isConstrained(@NonNull NetworkState state) {
        boolean invalidNetworkState;
        if (Build.VERSION.SDK_INT >= 26) { // Connected networkStates require validation on the new APIs.
            invalidNetworkState = !(state.isConnected && state.isValidated);
        } else { // Just check for connected otherwise.
            invalidNetworkState = !state.isConnected;
        }

        return invalidNetworkState;
    }
}
