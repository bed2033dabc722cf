/*
 * Forwards one value or an error to the fa.b_2.a_2 behind an s9.q_2. A value is delivered at most
 * once, because the emitter's stored reference is swapped to DISPOSED.
 */
package app.location;

/**
 * Transfers emitted events to a {@link s9.q_2}.
 */
public final class SingleEmitterObserver extends ma.b_2<Object> {

    public final s9.q_2 emitter;

    public SingleEmitterObserver(s9.q_2 emitter) {
        this.emitter = emitter;
    }

    @Override
    public void a(Throwable throwable) {
        ((fa.b_2.a_2) this.emitter).a(throwable);
    }

    @Override
    public void d(Object value) {
        fa.b_2.a_2 emitter = (fa.b_2.a_2) this.emitter;
        Object current = emitter.get();
        w9.c_2 disposed = w9.c_2.DISPOSED;
        if (current != disposed) {
            // Deliver only once; the previous disposable is released afterwards
            t9.c_2 previous = (t9.c_2) emitter.getAndSet(disposed);
            // Only the call whose getAndSet still saw a live reference delivers; a concurrent or
            // later call finds DISPOSED and does nothing.
            if (previous != disposed) {
                try {
                    if (value == null) {
                        emitter.d.a(new NullPointerException("onSuccess called with null. Null values are generally not allowed in 2.x operators and sources."));
                    } else {
                        emitter.d.d(value);
                    }
                } finally {
                    // This sits in finally, so f() runs even when delivery throws; a null previous
                    // reference is simply skipped.
                    if (previous != null) {
                        previous.f();
                    }
                }
            }
        }
    }
}
