package core;

import android.app.Application;

import app.click.AppComponent;
import app.click.DornefenPushToTalkCallback;

import com.dornefen.ptt.DornefenPushToTalk;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

/**
 * Base class of the application: builds the {@link AppComponent}, hands it out as the Hilt
 * component of the process, and fills the application's injected fields before its onCreate.
 */
public abstract class Hilt_DornefenPushToTalk extends Application implements GeneratedComponentManagerHolder {
    public final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
        @Override
        public Object get() {
            return AppComponent.builder().appContextModule(new ApplicationContextModule(Hilt_DornefenPushToTalk.this)).build();
        }
    });

    @Override
    public final ApplicationComponentManager componentManager() {
        return componentManager;
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public void onCreate() {
        ((DornefenPushToTalkCallback) generatedComponent()).onPushToTalkReady((DornefenPushToTalk) this);
        super.onCreate();
    }
}
