package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.managers.f_2;
import app.util.BssidProvider;
import app.context.ContextFallback;
import app.component.GeneratedComponentProvider;

/**
 * Hilt fragment base. It wraps the context so injection and inflated views reach this fragment's
 * component, and it injects once on the first attach.
 */
public abstract class HiltBaseFragment2 extends ContentFragment implements GeneratedComponentProvider {
    /**
     * Double-checked locking. The volatile field makes other threads see a fully built manager.
     */
    public volatile f_2 componentManager;
    public final Object componentLock = new Object();
    public ContextWrapper contextWrapper;
    public boolean fallbackContext;
    public boolean injected = false;

    private void ensureContextWrapper() {
        if (contextWrapper == null) {
            // fallbackContext is fixed once, from the context present when the wrapper is first
            // built.
            contextWrapper = new ViewComponentManager.FragmentContextWrapper(super.o(), HiltBaseFragment2.this);
            fallbackContext = ContextFallback.isEnabled(super.o());
        }
    }

    @Override
    public void R(Activity activity) {
        H = true;
        ContextWrapper wrapper = contextWrapper;
        // Reattaching is allowed only to the same activity. Otherwise the existing wrapper would
        // still point at the old one.
        BssidProvider.checkState(wrapper == null || f_2.b(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContextWrapper();
        injectIfNeeded();
    }

    @Override
    public void S(Context context) {
        super.S(context);
        ensureContextWrapper();
        injectIfNeeded();
    }

    public void injectIfNeeded() {
        if (!injected) {
            // The flag is set before injecting, so a second attach never injects again. This must
            // be a LogListFragment, or the cast throws.
            injected = true;
            ((LogListFragmentCallback) generatedComponent()).onAttached((LogListFragment) this);
        }
    }

    @Override
    public LayoutInflater Z(Bundle savedInstanceState) {
        LayoutInflater inflater = super.Z(savedInstanceState);
        // Rewrapped so that views inflated through it resolve this fragment's component.
        return LayoutInflater.from(new ViewComponentManager.FragmentContextWrapper(inflater, this));
    }

    @Override
    public final Object generatedComponent() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new f_2(this);
                }
            }
        }
        return componentManager.f();
    }

    @Override
    public Context o() {
        // Null when there is no base context and the fallback is off. With the fallback on, the
        // cached wrapper is returned even without a base context.
        if (super.o() == null && !fallbackContext) {
            return null;
        }
        ensureContextWrapper();
        return contextWrapper;
    }
}
