package app.click;

import android.content.Context;

public class ServiceLaunchListener implements a.b_2  {


    public ServiceLaunchListener(InjectedActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void a(Context context) {
        activity.inject();
    }

    /**
     * The owner.
     */
    public final InjectedActivityBase activity;
}
