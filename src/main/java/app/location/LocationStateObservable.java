/*
 * Builds a stream of z8.w_2.a_2 values for each subscriber from a periodic timer. When
 * locationSettings.a() is false, the subscriber is completed at once. Otherwise each timer tick
 * passes through a u0 stage built on FlatLocationCheckFunction over the LocationChecker, and the
 * result is mapped by CallsFragment. Each resulting Boolean is then switched into a new chain
 * built from locationStates and permissionStates. All five collaborators are fixed at construction
 * and shared by every subscription.
 */
package app.location;

import ea.u0;

import java.util.concurrent.TimeUnit;

/**
 * Observable of location-dependent states.
 */
public class LocationStateObservable extends s9.i_2<z8.w_2.a_2> {

    /**
     * Its a() decides whether F subscribes anything at all, and its b() picks the seed state
     * passed to locationStates.D.
     */
    public final LocationSettings locationSettings;
    public final s9.i_2<z8.u_2.b_2> locationStates;
    public final s9.i_2<Boolean> permissionStates;
    public final LocationChecker locationChecker;
    public final s9.o_2 scheduler;

    public LocationStateObservable(LocationSettings locationSettings,
                                   s9.i_2<z8.u_2.b_2> locationStates,
                                   s9.i_2<Boolean> permissionStates,
                                   LocationChecker locationChecker,
                                   s9.o_2 scheduler) {
        this.locationSettings = locationSettings;
        this.locationStates = locationStates;
        this.permissionStates = permissionStates;
        this.locationChecker = locationChecker;
        this.scheduler = scheduler;
    }

    @Override
    public void F(s9.n_2<? super z8.w_2.a_2> observer) {
        // In this branch the subscriber receives u.d_2.m() through c before the completion, and no
        // timer is scheduled.
        if (!locationSettings.a()) {
            // Nothing to observe: complete right away
            observer.c(u.d_2.m());
            observer.b();
            return;
        }

        LocationChecker locationChecker = this.locationChecker;
        s9.o_2 scheduler = this.scheduler;
        TimeUnit unit = TimeUnit.SECONDS;
        if (unit == null) {
            throw new NullPointerException("unit is null");
        }
        if (scheduler == null) {
            throw new NullPointerException("scheduler is null");
        }
        // Both values come out fixed: initialDelay is max(0,0)=0 and period is max(0,1)=1. With
        // SECONDS, the first tick is scheduled immediately and each later one follows a second
        // after the last.
        long initialDelay = Math.max(0L, 0L);
        long period = Math.max(0L, 1L);
        FlatLocationCheckFunction checkFunction = new FlatLocationCheckFunction(locationChecker);
        CallsFragment resultMapper = new CallsFragment();
        // Runs once for each Boolean that reaches the switch stage and rebuilds the locationStates
        // chain each time. For example, with locationSettings.b() true and a true input, the chain
        // starts from z8.u_2.b_2.c and has C(1L) applied; a false input returns the chain without
        // C.
        v9.e_2 switchFunction = new v9.e_2() {
            @Override
            public Object f(Object f) {
                Boolean locationEnabled = (Boolean) f;
                s9.i_2 result = locationStates
                        .D(
                                locationSettings.b() ?
                                        z8.u_2.b_2.c :
                                        z8.u_2.b_2.d)
                        .H(new PermissionStateMapper(permissionStates))
                        .n();
                if (locationEnabled) {
                    // Skip the first emitted state
                    return result.C(1L);
                } else {
                    return result;
                }
            }
        };
        if (observer == null) {
            throw new NullPointerException("observer is null");
        }

        // Each nested block subscribes one stage of the chain, innermost being the periodic timer
        try {
            // The outermost stage is handed to the subscriber through c before any inner stage or
            // the timer exists, so the subscriber holds it from the start.
            da.b_2.a_2 switchObserver = new da.b_2.a_2<>(observer, switchFunction);
            observer.c(switchObserver);
            try {
                fa.n_2.a_2 mapObserver = new fa.n_2.a_2<>(switchObserver, resultMapper);
                try {
                    ea.e_2 sourceObserver = new ea.e_2(mapObserver);
                    try {
                        s9.n_2 filterObserver = new u0<>(sourceObserver, checkFunction);
                        try {
                            ea.b0_2 intervalObserver = new ea.b0_2(filterObserver);
                            filterObserver.c(intervalObserver);
                            // For an ha.o_2 scheduler, the worker from scheduler.a() is attached
                            // to intervalObserver and then runs the periodic task. Any other
                            // scheduler schedules the task directly, and the handle it returns is
                            // attached instead.
                            if (scheduler instanceof ha.o_2) {
                                s9.o_2.c_2 worker = scheduler.a();
                                w9.c_2.o(intervalObserver, worker);
                                worker.d(intervalObserver, initialDelay, period, unit);
                            } else {
                                w9.c_2.o(intervalObserver, scheduler.d(intervalObserver, initialDelay, period, unit));
                            }
                        } catch (NullPointerException e) {
                            throw e;
                        } catch (Throwable e) {
                            // A NullPointerException passes through every level unchanged. Any
                            // other Throwable goes to p3.d_2.t, and at this level and the
                            // outermost also to na.a_2.c. It is then rethrown as the cause of a
                            // NullPointerException, so failures while subscribing surface as that
                            // type.
                            p3.d_2.t(e);
                            na.a_2.c(e);
                            NullPointerException npe = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
                            npe.initCause(e);
                            throw npe;
                        }
                    } catch (NullPointerException e) {
                        throw e;
                    } catch (Throwable e) {
                        p3.d_2.t(e);
                        na.a_2.c(e);
                        NullPointerException npe = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
                        npe.initCause(e);
                        throw npe;
                    }
                } catch (NullPointerException e) {
                    throw e;
                } catch (Throwable e) {
                    // The two middle levels skip na.a_2.c and use a different message; the
                    // wrapping is otherwise the same.
                    p3.d_2.t(e);
                    NullPointerException npe = new NullPointerException("subscribeActual failed");
                    npe.initCause(e);
                    throw npe;
                }
            } catch (NullPointerException e) {
                throw e;
            } catch (Throwable e) {
                p3.d_2.t(e);
                NullPointerException npe = new NullPointerException("subscribeActual failed");
                npe.initCause(e);
                throw npe;
            }
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            p3.d_2.t(e);
            na.a_2.c(e);
            NullPointerException npe = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
            npe.initCause(e);
            throw npe;
        }
    }
}
