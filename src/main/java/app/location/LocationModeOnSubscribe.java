package app.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

/**
 * {@link s9.k_2} which emits the current state of the location service,
 * and also every time the location service state changes.
 * <p>Properties:</p>
 * <ul>
 * <li>Emits {@link s9.j_2#b(Object)} when the user enables or disables the location service.</li>
 * <li>Emits {@link s9.j_2#b(Object)} when the location mode changes.</li>
 * <li>Unregisters its receiver when the emitter is cancelled.</li>
 * </ul>
 */
public class LocationModeOnSubscribe implements s9.k_2<Boolean> {
    public final LocationEnvironment environment;

    public LocationModeOnSubscribe(LocationEnvironment environment) {
        this.environment = environment;
    }

    @Override
    public void a(s9.j_2<Boolean> emitter) {
        // The state is read and emitted before the receiver is registered, so this first value
        // precedes any broadcast-driven one.
        final boolean enabledAtStart = environment.checker.b();
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast re-reads checker.b() and ignores the intent's contents. Repeated
                // equal values are emitted as they come.
                final boolean locationEnabled = environment.checker.b();
                ((ea.f_2.a_2) emitter).b(locationEnabled);
            }
        };

        ((ea.f_2.a_2) emitter).b(enabledAtStart);
        environment.context.registerReceiver(receiver, new IntentFilter(LocationManager.MODE_CHANGED_ACTION));
        ((ea.f_2.a_2) emitter).c(new v9.c_2() {
            @Override
            public void cancel() {
                // This unregisters the same receiver instance registered above.
                environment.context.unregisterReceiver(receiver);
            }
        });
    }
}
