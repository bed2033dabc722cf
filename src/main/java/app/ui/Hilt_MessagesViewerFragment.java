/*
 * Sets up dependency injection for MessagesViewerFragment: on attach it wraps the fragment's
 * context in a component-aware ContextWrapper and injects the fragment once. generatedComponent
 * lazily builds a single FragmentComponentManager, and inject casts its component to
 * PlayerStateListener to deliver the fragment. getContext and onGetLayoutInflater both hand out
 * wrapped contexts, so inflation through this fragment uses the wrapper.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;

/**
 * Hilt base class: wraps the fragment's context and injects the fragment once it is attached.
 */
public abstract class Hilt_MessagesViewerFragment extends PTTFragment implements
        GeneratedComponentManager<Object> {
    // ContextWrapper for this class's base Context.
    public ContextWrapper contextWrapper;

    // Memoized Hilt component manager.
    public volatile FragmentComponentManager componentManager;

    // Lock for initializing componentManager.
    public final Object componentLock = new Object();

    /**
     * Holds the result of FragmentGetContextFix.isFragmentGetContextFixDisabled; when true,
     * getContext keeps returning the wrapper even after the base context becomes null.
     */
    public boolean hasBaseContext;

    // Whether this class has been injected as a Fragment.
    public boolean injected = false;

    @Override
    public void onAttach(Activity onAttachContext) {
        super.onAttach(onAttachContext);
        // A repeat attach must come from the same activity as the existing wrapper; checkState
        // throws otherwise.
        if (contextWrapper != null) {
            Preconditions.checkState(
                    FragmentComponentManager.findActivity(contextWrapper) == onAttachContext,
                    "onAttach called multiple times with different Context! "
                            + "Hilt Fragments should not be retained.");
        }
        ensureContextWrapper();
        inject();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureContextWrapper();
        inject();
    }

    public final void ensureContextWrapper() {
        if (contextWrapper == null) {
            Context baseContext = super.getContext();
            contextWrapper = FragmentComponentManager.createContextWrapper(baseContext, this);
            hasBaseContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public void inject() {
        // The flag limits injection to once, even though both onAttach overloads call inject.
        if (!injected) {
            injected = true;
            PlayerStateListener injectables = (PlayerStateListener) generatedComponent();
            injectables.onPlayerStateChanged((MessagesViewerFragment) this);
        }
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        return LayoutInflater.from(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public final Object generatedComponent() {
        // Double-checked locking: the volatile field lets other threads see the manager once
        // published, and the second check stops two threads both creating one.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    @Override
    public Context getContext() {
        // Returns null once detached unless the fix is disabled; otherwise the wrapper is created
        // on demand.
        if (super.getContext() == null && !hasBaseContext) {
            return null;
        }

        ensureContextWrapper();
        return contextWrapper;
    }

}
