/*
 * Holds the activity's Hilt component manager, which is created lazily and at most once, even when
 * two threads ask for it at the same time. generatedComponent goes through that manager. inject
 * uses the component to fill the activity's fields, guarded by a flag so this happens only once.
 */
package app.click;

import androidx.appcompat.app.AppCompatActivity;

import com.dornefen.ptt.PTTBaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

/**
 * Base class of {@link PTTBaseActivity}: once the context is attached it fills the activity's
 * injected fields from the activity component, which also serves its fragments.
 */
public abstract class Hilt_PTTBaseActivity extends AppCompatActivity implements GeneratedComponentManagerHolder {
    public volatile ActivityComponentManager componentManager;
    public final Object componentManagerLock = new Object();
    public boolean injected = false;

    public Hilt_PTTBaseActivity() {
        addOnContextAvailableListener(new ServiceLaunchListener(this));
    }

    @Override
    public final ActivityComponentManager componentManager() {
        // Double-checked locking: the volatile field lets later calls skip the lock once the
        // manager exists.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = new ActivityComponentManager(this);
                }
            }
        }
        return componentManager;
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    public void inject() {
        // The flag is set before the injection call, so a second call never injects again, even if
        // the first one threw.
        if (!injected) {
            injected = true;
            ((InjectorEntryPoint) generatedComponent()).injectPTTBaseActivity((PTTBaseActivity) this);
        }
    }
}
