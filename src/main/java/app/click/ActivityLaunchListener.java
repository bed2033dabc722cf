package app.click;

import android.content.Context;

/**
 * Triggers injection of the activity once its context is available.
 */
public class ActivityLaunchListener implements a.b_2 {

    public ActivityLaunchListener(PttBaseActivityWrapper activity) {
        this.activity = activity;
    }

    @Override
    public void a(Context context) {
        activity.inject();
    }

    /**
     * The owner.
     */
    public final PttBaseActivityWrapper activity;
}
