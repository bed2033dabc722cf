package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;

import contextfix.GetContextFix;
import preconditions.BssidProvider;

/**
 * Base that wraps the fragment context for Hilt and injects the {@link ContactListFragment} once.
 */
public abstract class HiltPttDialogFragment extends BaseListFragment {

  public ContextWrapper contextWrapper;

  public boolean componentsInjected;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = contextWrapper;
    BssidProvider.checkState(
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
   * Builds the wrapper once and records GetContextFix.isDisabled for later getContext calls.
   */
  private void initContextWrapper() {
    if (contextWrapper == null) {
      contextWrapper = new ViewComponentManager.FragmentContextWrapper(super.getContext(), this);
      componentsInjected = GetContextFix.isDisabled(super.getContext());
    }
  }

  @Override
  public void injectOnce() {
    // The flag is set first, so onConnected runs once across both onAttach overloads. The cast
    // requires a ContactListFragment.
    if (!injected3) {
      injected3 = true;
      ((ConnectionListener) generatedComponent()).onConnected((ContactListFragment) this);
    }
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Inflated views get a Hilt-aware context.
    return LayoutInflater.from(new ViewComponentManager.FragmentContextWrapper(inflater, this));
  }

  @Override
  public Context getContext() {
    // Returns null while detached unless componentsInjected is set.
    if (super.getContext() == null && !componentsInjected) {
      return null;
    }
    initContextWrapper();
    return contextWrapper;
  }

  public boolean injected3 = false;
}
