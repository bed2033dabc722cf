/*
 * Base class for LoginFragment that supplies a Hilt context wrapper and one-time injection. Both
 * onAttach overloads create the wrapper lazily and then inject through the generated component,
 * which a component manager builds on first use under double-checked locking. getContext and the
 * layout inflater hand out the wrapped context instead of the raw one.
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

public abstract class Hilt_LoginFragment extends PTTFragment implements GeneratedComponentManager<Object> {

	public ContextWrapper contextWrapper;
	public boolean hasHiltContext;

	public volatile FragmentComponentManager componentManager;

	public final Object componentLock = new Object();

	public boolean injected = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		ContextWrapper wrapper = contextWrapper;
		// A repeated attach is only accepted when the wrapper already held belongs to the same
		// activity.
		Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
				"onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
		initContext();
		injectOnce();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		initContext();
		injectOnce();
	}

	public final void initContext() {
		if (contextWrapper == null) {
			Context context = super.getContext();
			contextWrapper = FragmentComponentManager.createContextWrapper(context, this);
			// The flag result stored here decides in getContext whether a missing base context
			// yields null.
			hasHiltContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
		}
	}

	/**
	 * Injects this fragment only the first time it is called.
	 */
	public void injectOnce() {
		// The flag is set before the injection call, so a re-entrant call cannot inject twice.
		if (!injected) {
			injected = true;
			((ResultCallback) generatedComponent()).onResult((LoginFragment) this);
		}
	}

	@Override
	public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
		LayoutInflater baseLayoutInflater = super.onGetLayoutInflater(savedInstanceState);
		// Views inflated for this fragment receive the wrapped context.
		return LayoutInflater.from(FragmentComponentManager.createContextWrapper(baseLayoutInflater, this));
	}

	@Override
	public final Object generatedComponent() {
		// Double-checked locking: the volatile field lets the unlocked read see a fully built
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

	@Override
	public Context getContext() {
		// Null is returned only when there is no base context and the stored flag is false;
		// otherwise the wrapper is returned, created on first use.
		if (super.getContext() == null && !hasHiltContext) {
			return null;
		}
		initContext();
		return contextWrapper;
	}
}
