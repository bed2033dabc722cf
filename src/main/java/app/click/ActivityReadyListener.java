package app.click;

import com.dornefen.ptt.PTTActivity;

/**
 * Listener of activity being ready.
 * Implemented by listeners on Android activity.
 */
public interface ActivityReadyListener {
    /**
     * Notifies that the activity is ready for usage.
     *
     * @param activity activity which is ready for usage.
     */
    void onActivityReady(PTTActivity activity);
}
