/*
 * Wraps a downstream subscriber so that an item and a terminal signal never reach it at the same
 * time, using its own AtomicInteger value as a count of callers in flight. The first call to d(s)
 * hands this object downstream and then forwards requests. Amounts passed to f before a
 * subscription is stored are summed in requested and passed on once one exists. Errors are
 * gathered in a ka.b_2 and emitted either by a or b when the count was zero, or by h after its
 * item.
 */
package app.rx;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import s9.e_2;

import u.d_2;

import yb.b_2;
import yb.c_2;

/**
 * Serializes the {@code h}, {@code a} and {@code b} signals to a downstream {@link yb.b_2}
 * and enforces the §2.12 and §3.9 rules on subscription and requests.
 */
public class SerializedSubscriber<T> extends AtomicInteger implements e_2<T>, c_2 {

    public final b_2<? super T> downstream;
    public final ka.b_2 errors;
    public volatile boolean done;

    public final AtomicLong requested;
    public final AtomicReference<c_2> subscription;
    public final AtomicBoolean subscribed;

    /**
     * Supplied with a downstream subscriber to serialize the calls into.
     *
     * @param downstream b_2 to be serialized
     */
    public SerializedSubscriber(final b_2<? super T> downstream) {
        this.downstream = downstream;
        this.errors = new ka.b_2();
        this.requested = new AtomicLong();
        this.subscription = new AtomicReference<c_2>();
        this.subscribed = new AtomicBoolean();
    }

    @Override
    public void a(Throwable t) {
        done = true;
        final b_2<? super T> downstream = this.downstream;
        final ka.b_2 errors = this.errors;

        if (errors.a(t)) {
            // Example: if h is mid-delivery, the count goes from 1 to 2 here and nothing is sent;
            // h then decrements to 1 and sends errors.b() itself.
            if (getAndIncrement() == 0) {
                downstream.a(errors.b());
            }
        } else {
            na.a_2.c(t);
        }
    }

    @Override
    public void b() {
        done = true;
        final b_2<? super T> downstream = this.downstream;
        final ka.b_2 errors = this.errors;

        if (getAndIncrement() == 0) {
            Throwable ex = errors.b();
            if (ex != null) {
                downstream.a(ex);
            } else {
                downstream.b();
            }
        }
    }

    @Override
    public void cancel() {
        // Once a or b has set done, cancel leaves the subscription untouched.
        if (!done) {
            ja.e_2.g(this.subscription);
        }
    }

    @Override
    public void d(c_2 s) {
        if (subscribed.compareAndSet(false, true)) {
            // downstream.d(this) runs before the subscription is stored, so any request the
            // downstream makes inside that call lands in requested and is forwarded just below.
            downstream.d(this);
            if (ja.e_2.i(this.subscription, s)) {
                // Forward requests made before the subscription arrived
                long pending = this.requested.getAndSet(0L);
                if (pending != 0L) {
                    s.f(pending);
                }
            }
        } else {
            s.cancel();
            cancel();
            a(new IllegalStateException("\u00a72.12 violated: onSubscribe must be called at most once"));
        }
    }

    @Override
    public void f(long n) {
        if (n <= 0) {
            cancel();
            a(new IllegalArgumentException("\u00a73.9 violated: positive request amount required but it was " + n));
        } else {
            c_2 current = this.subscription.get();
            if (current != null) {
                current.f(n);
            } else if (ja.e_2.j(n)) {
                // Adds the amount to requested, then re-reads subscription. If d(s) stored one in
                // between, its getAndSet may have missed this amount, so it is forwarded here
                // instead.
                d_2.d(this.requested, n);
                c_2 arrived = this.subscription.get();
                if (arrived != null) {
                    long pending = this.requested.getAndSet(0L);
                    if (pending != 0L) {
                        arrived.f(pending);
                    }
                }
            }
        }
    }

    @Override
    public void h(T t) {
        final b_2<? super T> downstream = this.downstream;
        final ka.b_2 errors = this.errors;
        // An item is dropped rather than queued when another call holds the count.
        if (get() != 0 || !compareAndSet(0, 1)) {
            return;
        }

        downstream.h(t);
        if (decrementAndGet() != 0) {
            Throwable ex = errors.b();
            if (ex != null) {
                downstream.a(ex);
            } else {
                downstream.b();
            }
        }
    }
}
