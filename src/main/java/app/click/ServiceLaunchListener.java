/*
 * Calls inject on the given activity each time a context becomes available; the context argument
 * itself is ignored.
 */
package app.click;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

public class ServiceLaunchListener implements OnContextAvailableListener  {


    public ServiceLaunchListener(Hilt_PTTBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onContextAvailable(Context context) {
        activity.inject();
    }

    /**
     * The owner.
     */
    public final Hilt_PTTBaseActivity activity;
}
