package app.click;

import component.ComponentMarker;

/**
 * Declares no members, so concrete subclasses supply every method of its four interfaces.
 */
public abstract class BaseActivity implements ActivityReadyListener, InjectorEntryPoint, dagger.hilt.android.internal.managers.f_2.a_2, ComponentMarker {
}
