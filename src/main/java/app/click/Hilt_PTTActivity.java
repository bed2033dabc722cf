/*
 * Hilt base for PTTActivity: inject runs at most once per instance.
 */
package app.click;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PTTBaseActivity;

public abstract class Hilt_PTTActivity extends PTTBaseActivity {
    public Hilt_PTTActivity() {
        addOnContextAvailableListener(new ActivityLaunchListener(this));
    }

    @Override
    public void inject() {
        if (!this.injected) {
            this.injected = true;
            ActivityReadyListener activity = (ActivityReadyListener) generatedComponent();
            // Hands the activity to onActivityReady instead of the base class's injection path.
            activity.onActivityReady((PTTActivity) this);
        }
    }

    public boolean injected = false;
}
