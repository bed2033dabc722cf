package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.internal.managers.ViewComponentManager;

/**
 * Hilt base fragment. It wraps its context so injection can resolve, and injects at most once per
 * instance.
 */
public abstract class HiltFragment2 extends ContentFragment implements q9.b_2
{
    public ContextWrapper contextWrapper;
    public boolean componentAvailable;
    public volatile dagger.hilt.android.internal.managers.f_2 componentManager;
    public final Object componentLock;
    public boolean injected;
    
    public HiltFragment2() {
        this.componentLock = new Object();
        this.injected = false;
    }
    
    @Override
    public void R(final Activity activity) {
        super.H = true;
        final ContextWrapper contextWrapper = this.contextWrapper;
        // The condition holds on the first attach, while no wrapper exists yet.
        o6.e_2.d(contextWrapper == null || dagger.hilt.android.internal.managers.f_2.b(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        this.ensureContextWrapper();
        this.injectOnce();
    }
    
    @Override
    public void S(final Context context) {
        super.S(context);
        // Both attach paths must set up the wrapper before injecting, so the component can be
        // built from it.
        this.ensureContextWrapper();
        this.injectOnce();
    }
    
    public final void ensureContextWrapper() {
        if (this.contextWrapper == null) {
            this.contextWrapper = new ViewComponentManager.FragmentContextWrapper(super.o(), this);
            this.componentAvailable = n9.a_2.a(super.o());
        }
    }
    
    /**
     * The flag is set before the call, so a re-entrant attach cannot inject twice. The cast fails
     * unless the component implements ContactListInjector and this is a SubMainFragment.
     */
    public void injectOnce() {
        if (!this.injected) {
            this.injected = true;
            ((ContactListInjector)this.f()).inject((SubMainFragment)this);
        }
    }
    
    @Override
    public LayoutInflater Z(final Bundle bundle) {
        final LayoutInflater inflater = super.Z(bundle);
        // Views inflated by this fragment get a context tied to the fragment, not only the
        // activity.
        return LayoutInflater.from(new ViewComponentManager.FragmentContextWrapper(inflater, this));
    }
    
    /**
     * Double-checked locking. componentManager must stay volatile for the unlocked first read to
     * be valid.
     */
    @Override
    public final Object f() {
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = new dagger.hilt.android.internal.managers.f_2(this);
                }
            }
        }
        return this.componentManager.f();
    }
    
    @Override
    public Context o() {
        // Returns null only while the host context is null and componentAvailable was never set.
        // Otherwise the wrapper is created on demand.
        if (super.o() == null && !this.componentAvailable) {
            return null;
        }
        this.ensureContextWrapper();
        return this.contextWrapper;
    }
}
