package app.click;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

/**
 * Triggers injection of the activity once its context is available.
 */
public class ActivityLaunchListener implements OnContextAvailableListener {

    public ActivityLaunchListener(Hilt_PTTActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onContextAvailable(Context context) {
        activity.inject();
    }

    /**
     * The owner.
     */
    public final Hilt_PTTActivity activity;
}
