/*
 * Gives the fragment a Hilt-aware context and injects its dependencies once, on the first attach.
 * Both onAttach overloads create the context wrapper if needed and then inject through the
 * component, which is built lazily under a lock and cast to ContactListInjector. getContext and
 * onGetLayoutInflater hand out wrapped contexts, so views and lookups see the fragment's
 * component.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;

public abstract class Hilt_SubMainFragment extends PTTFragment implements GeneratedComponentManager<Object>
{
    /**
     * Created on the first attach and then kept, so later getContext calls return the same
     * wrapper.
     */
    public ContextWrapper contextWrapper;
    public boolean componentAvailable;
    /**
     * Volatile, so the double-checked creation in generatedComponent publishes a fully built
     * manager to other threads.
     */
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock;
    public boolean injected;
    
    public Hilt_SubMainFragment() {
        this.componentLock = new Object();
        this.injected = false;
    }
    
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        final ContextWrapper contextWrapper = this.contextWrapper;
        // Fails fast if the fragment is attached again to a different activity from the one its
        // wrapper was made for.
        Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        this.ensureContextWrapper();
        this.injectOnce();
    }
    
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        this.ensureContextWrapper();
        this.injectOnce();
    }
    
    public final void ensureContextWrapper() {
        if (this.contextWrapper == null) {
            this.contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // When this flag reports the getContext fix as disabled, getContext keeps returning
            // the wrapper even after the fragment loses its host context.
            this.componentAvailable = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }
    
    public void injectOnce() {
        if (!this.injected) {
            // The flag is set before injecting, so an attach that happens again during injection
            // does not inject a second time.
            this.injected = true;
            ((ContactListInjector)this.generatedComponent()).inject((SubMainFragment)this);
        }
    }
    
    @Override
    public LayoutInflater onGetLayoutInflater(final Bundle bundle) {
        final LayoutInflater inflater = super.onGetLayoutInflater(bundle);
        return LayoutInflater.from(FragmentComponentManager.createContextWrapper(inflater, this));
    }
    
    @Override
    public final Object generatedComponent() {
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return this.componentManager.generatedComponent();
    }
    
    @Override
    public Context getContext() {
        // Returns null once the fragment is detached, unless the fix is disabled.
        if (super.getContext() == null && !this.componentAvailable) {
            return null;
        }
        this.ensureContextWrapper();
        return this.contextWrapper;
    }
}
