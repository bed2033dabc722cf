/*
 * Gives the PTT service its injected fields. onCreate first calls inject, which casts the lazily
 * built service component to ServiceCallback and passes it this service; only then does
 * Service.onCreate run. The component manager is created at most once, by double-checked locking
 * on componentManagerLock. The injected flag makes any second inject call do nothing.
 */
package app.click;

import android.app.Service;

import com.dornefen.ptt.PTTService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

/**
 * Base class of {@link PTTService}: fills its injected fields from the service component before
 * the service's own onCreate continues.
 */
public abstract class Hilt_PTTService extends Service implements GeneratedComponentManagerHolder {
    /**
     * Volatile so that the unlocked first check in componentManager sees a manager that another
     * thread has already published.
     */
    public volatile ServiceComponentManager componentManager;
    public final Object componentManagerLock = new Object();
    public boolean injected = false;

    @Override
    public void onCreate() {
        inject();
        super.onCreate();
    }

    @Override
    public final ServiceComponentManager componentManager() {
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = new ServiceComponentManager(this);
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
        if (!injected) {
            injected = true;
            ((ServiceCallback) generatedComponent()).onServiceReady((PTTService) this);
        }
    }
}
