package app.click;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PTTBaseActivity;

public abstract class PttBaseActivityWrapper extends PTTBaseActivity {
    public PttBaseActivityWrapper() {
        n(new ActivityLaunchListener(this));
    }

    @Override
    public void inject() {
        if (!this.injected) {
            this.injected = true;
            ActivityReadyListener activity = (ActivityReadyListener) f();
            activity.onActivityReady((PTTActivity) this);
        }
    }

    public boolean injected = false;
}
