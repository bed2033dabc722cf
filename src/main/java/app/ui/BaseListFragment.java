package app.ui;

import app.click.PttPreferences;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

/**
 * Shared Hilt base of the list screens (Hilt_CallListFragment, Hilt_ContactsFragment): holds the
 * fragment's component manager; subclasses inject themselves in injectOnce.
 */
public abstract class BaseListFragment extends PTTFragment implements GeneratedComponentManager<Object> {
    /**
     * Injected by the fragment component (CallListFragment reads it).
     */
    public PttPreferences pttPreferences;
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();

    @Override
    public final Object generatedComponent() {
        // Double-checked locking; the volatile field keeps a second thread from seeing a half-built
        // manager.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    public void injectOnce() {
    }
}
