package app.click;

import component.ComponentMarker;
import entrypoint.ComponentEntryPoint;

/**
 * Declares no members, so concrete subclasses supply every method of its four interfaces.
 */
public abstract class PttpServiceBase implements ComponentEntryPoint, dagger.hilt.android.internal.managers.a_2.a_3,
        dagger.hilt.android.internal.managers.c_2.c_3, ComponentMarker {
}
