/*
 * Applies to work specs requiring an unmetered network, fed by the shared network state tracker. A
 * spec is held back while the network is disconnected or metered, and this test is the same on
 * every API level.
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
 * A {@link ConstraintController} for tracking the {@link NetworkType#UNMETERED} constraint.
 */
public class NetworkUnmeteredController extends ConstraintController<NetworkState> {

    public NetworkUnmeteredController(Context context, TaskExecutor taskExecutor) {
        super(TrackerManager.getInstance(context, taskExecutor).networkStateTracker);
    }

    @Override
    public boolean matchesWorkSpec(@NonNull WorkSpec workSpec) {
        NetworkType networkType = workSpec.constraints.requiredNetworkType;
        // TEMPORARILY_UNMETERED specs are matched only on API 30 and above; below that, this
        // controller ignores them.
        return (networkType == NetworkType.UNMETERED
                || (Build.VERSION.SDK_INT >= 30 && networkType == NetworkType.TEMPORARILY_UNMETERED));
    }

    @Override
    public boolean isConstrained(@NonNull NetworkState state) {
        // Passes only a state that is connected and not metered.
        return !state.isConnected || state.isMetered;
    }
}
