package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.internal.managers.ViewComponentManager$FragmentContextWrapper;

public abstract class HiltFragment extends ContentFragment implements q9.b_2 {

	public ContextWrapper contextWrapper;
	public boolean hasHiltContext;

	public volatile dagger.hilt.android.internal.managers.f_2 componentManager;

	public final Object componentLock = new Object();

	public boolean injected = false;

	@Override
	public void R(Activity activity) {
		H = true;
		ContextWrapper wrapper = contextWrapper;
		o6.e_2.d(wrapper == null || dagger.hilt.android.internal.managers.f_2.b(wrapper) == activity,
				"onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
		// Both attach paths build the context wrapper before injecting.
		initContext();
		injectOnce();
	}

	@Override
	public void S(Context context) {
		super.S(context);
		initContext();
		injectOnce();
	}

	public final void initContext() {
		// The wrapper is built once, and later calls reuse it.
		if (contextWrapper == null) {
			Context context = super.o();
			contextWrapper = new ViewComponentManager$FragmentContextWrapper(context, this);
			hasHiltContext = n9.a_2.a(super.o());
		}
	}

	/**
	 * Injects this fragment only the first time it is called.
	 */
	public void injectOnce() {
		if (!injected) {
			// The flag is set before the callback runs, so a reentrant call does not inject twice.
			injected = true;
			((ResultCallback) f()).onResult((LoginFragment) this);
		}
	}

	@Override
	public LayoutInflater Z(Bundle savedInstanceState) {
		LayoutInflater baseLayoutInflater = super.Z(savedInstanceState);
		return LayoutInflater.from( new ViewComponentManager$FragmentContextWrapper(baseLayoutInflater, this));
	}

	@Override
	public final Object f() {
		// Double-checked creation: the field is volatile so other threads see a fully built
		// manager.
		if (componentManager == null) {
			synchronized (componentLock) {
				if (componentManager == null) {
					componentManager = new dagger.hilt.android.internal.managers.f_2(this);
				}
			}
		}
		return componentManager.f();
	}

	@Override
	public Context o() {
		// This returns null only when there is no base context and no Hilt context was recorded.
		if (super.o() == null && !hasHiltContext) {
			return null;
		}
		initContext();
		return contextWrapper;
	}
}
