package app.click;

import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Declares nothing itself; it only combines ServiceCallback with the Hilt component markers.
 */
public abstract class ServiceC implements ServiceCallback, ServiceComponent, GeneratedComponent {}
