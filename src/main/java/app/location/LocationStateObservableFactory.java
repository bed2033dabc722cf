/*
 * Creates a fresh LocationStateObservable on each get() call, reading every provider once per call
 * in the constructor's parameter order. Nothing is cached, so two calls yield two separate
 * observables.
 */
package app.location;

public final class LocationStateObservableFactory implements d2.c_2 {
    public final e2.a_2<LocationSettings> settingsProvider;
    public final e2.a_2<s9.i_2<z8.u_2.b_2>> locationStatesProvider;
    public final e2.a_2<s9.i_2<Boolean>> permissionStatesProvider;
    public final e2.a_2<LocationChecker> locationCheckerProvider;
    public final e2.a_2<s9.o_2> schedulerProvider;

    public LocationStateObservableFactory(e2.a_2<LocationSettings> settingsProvider,
                                          e2.a_2<s9.i_2<z8.u_2.b_2>> locationStatesProvider,
                                          e2.a_2<s9.i_2<Boolean>> permissionStatesProvider,
                                          e2.a_2<LocationChecker> locationCheckerProvider,
                                          e2.a_2<s9.o_2> schedulerProvider) {
        this.settingsProvider = settingsProvider;
        this.locationStatesProvider = locationStatesProvider;
        this.permissionStatesProvider = permissionStatesProvider;
        this.locationCheckerProvider = locationCheckerProvider;
        this.schedulerProvider = schedulerProvider;
    }

    @Override
    public Object get() {
        // The providers are queried here rather than in the constructor, so the values used are
        // those current at the moment of each call.
        return new LocationStateObservable(
                settingsProvider.get(),
                locationStatesProvider.get(),
                permissionStatesProvider.get(),
                locationCheckerProvider.get(),
                schedulerProvider.get());
    }
}
