package app.click;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

public class ServiceLaunchListener implements OnContextAvailableListener  {


    public ServiceLaunchListener(BaseClickActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onContextAvailable(Context context) {
        activity.inject();
    }

    /**
     * The owner.
     */
    public final BaseClickActivity activity;
}
