package app.location;

/**
 * Passes the received value to a {@link s9.j_2} and completes it, or passes the error on.
 */
public final class EmitterObserver extends ma.b_2<Object> {

    public final s9.j_2 emitter;

    /**
     * Passes the received value to a {@link s9.j_2} and completes it, or passes the error on.
     *
     * @param emitter emitter to return values to
     */
    public EmitterObserver(s9.j_2 emitter) {
        this.emitter = emitter;
    }

    @Override
    public void a(Throwable throwable) {
        ((ea.f_2.a_2) emitter).d(throwable);
    }

    @Override
    public void d(Object object) {
        ((ea.f_2.a_2) emitter).b(object);
        ((ea.f_2.a_2) emitter).a();
    }
}
