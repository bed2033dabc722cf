/*
 * Base for AccountFragment that ties it to Hilt. On either onAttach overload it builds a context
 * wrapper once and injects the fragment once through the generated component. getContext and
 * onGetLayoutInflater then hand out wrapped contexts. generatedComponent lazily creates a single
 * FragmentComponentManager under componentLock. A later attach to a different activity fails the
 * state check.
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

/**
 * Base that wraps the fragment context for Hilt and injects the {@link AccountFragment} once.
 */
public abstract class Hilt_AccountFragment extends PTTFragment implements GeneratedComponentManager<Object> {

  /**
   * Null until the first injectContext, then reused for the fragment's lifetime.
   */
  public ContextWrapper contextWrapper;

  public boolean componentsInjected;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = contextWrapper;
    // Throws IllegalStateException when a wrapper exists and the new activity is not the one it
    // was built for.
    Preconditions.checkState(
            wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
            "onAttach called multiple times with different Context! Hilt Fragments"
                    + " should not be retained.");
    injectContext();
    injectIfNeeded();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    injectContext();
    injectIfNeeded();
  }

  /**
   * Builds the wrapper once. componentsInjected keeps the FragmentGetContextFix result from
   * that moment for use by getContext.
   */
  public final void injectContext() {
    if (contextWrapper == null) {
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      componentsInjected = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  public void injectIfNeeded() {
    // The flag is set before injecting, so the second onAttach overload, or any later attach,
    // skips injection.
    if (!injected) {
      injected = true;
      ((AccountFragmentInjector) generatedComponent()).injectAccountFragment((AccountFragment) this);
    }
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Inflaters are rebuilt on a Hilt wrapper, so views inflated by this fragment see the wrapped
    // context.
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public final Object generatedComponent() {
    // Double-checked locking; componentManager is volatile, so a manager published inside the lock
    // is seen by the unlocked first check.
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = new FragmentComponentManager(this);
        }
      }
    }
    return componentManager.generatedComponent();
  }

  public volatile FragmentComponentManager componentManager;

  public final Object componentLock = new Object();

  @Override
  public Context getContext() {
    // Once detached, null is returned unless the recorded flag was true, in which case the earlier
    // wrapper is still returned.
    if (super.getContext() == null && !componentsInjected) {
      return null;
    }
    injectContext();
    return contextWrapper;
  }

  public boolean injected = false;
}
