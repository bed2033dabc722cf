/*
 * Base for CallListFragment that ties it to Hilt. Either onAttach overload builds a context
 * wrapper once and then injects the fragment once through the generated component, cast to
 * ActivityInjector. getContext returns the wrapper, and onGetLayoutInflater wraps each inflater
 * the same way. An attach to a different activity than the one the wrapper belongs to fails the
 * state check.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.Preconditions;

/**
 * Base that wraps the fragment context for Hilt and injects the {@link CallListFragment} once.
 */
public abstract class Hilt_CallListFragment extends BaseListFragment {

  public ContextWrapper contextWrapper;

  public boolean componentsInjected;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = contextWrapper;
    // Throws IllegalStateException when a wrapper already exists and was built for another
    // activity.
    Preconditions.checkState(
            wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
            "onAttach called multiple times with different Context! Hilt Fragments"
                    + " should not be retained.");
    initContextWrapper();
    injectOnce();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initContextWrapper();
    injectOnce();
  }

  /**
   * Builds the wrapper once and records FragmentGetContextFix for later getContext calls.
   */
  private void initContextWrapper() {
    // Built once; componentsInjected keeps the flag value from that moment.
    if (contextWrapper == null) {
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      componentsInjected = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public void injectOnce() {
    // The flag is set first, so only one of the attach overloads performs injection.
    if (!injected2) {
      injected2 = true;
      ((ActivityInjector) generatedComponent()).injectFragment((CallListFragment) this);
    }
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Each inflater is rebuilt on a Hilt wrapper so inflated views get the wrapped context.
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public Context getContext() {
    // Detached with the recorded flag false gives null; otherwise the wrapper is created if needed
    // and returned.
    if (super.getContext() == null && !componentsInjected) {
      return null;
    }
    initContextWrapper();
    return contextWrapper;
  }

  public boolean injected2 = false;
}
