/*
 * Declares an abstract Hilt activity-scoped component type that combines ActivityReadyListener,
 * InjectorEntryPoint and the fragment component builder entry point.
 */
package app.click;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponent;

public abstract class ActivityC implements ActivityReadyListener, InjectorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, ActivityComponent, GeneratedComponent {
}
