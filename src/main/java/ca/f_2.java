/*
 * Presents an h_2 source as a p_2: a value or error from the source goes straight downstream, but
 * a b() with no value switches to a fallback t_2. The a_2 observer is an AtomicReference holding
 * whichever disposable is active, first the source's and after the switch the fallback's, which
 * a_3 writes into the same reference. So a single f() from downstream disposes whichever stage is
 * running, and j() reads that shared slot.
 */
package ca;

import java.util.concurrent.atomic.AtomicReference;

import s9.h_2;
import s9.p_2;
import s9.r_2;
import s9.t_2;

public final class f_2<T>
  extends p_2<T> {

  public final h_2<T> d;
  public final t_2<? extends T> e;

  public f_2(h_2<T> source, t_2<? extends T> fallback) {
    this.d = source;
    this.e = fallback;
  }

  @Override
  public void h(r_2<? super T> observer) {
    this.d.a(new a_2<>(observer, this.e));
  }

  public static final class a_2<T>
    extends AtomicReference<t9.c_2>
    implements s9.g_2<T>, t9.c_2 {

    public final r_2<? super T> d;
    public final t_2<? extends T> e;

    public a_2(r_2<? super T> downstream, t_2<? extends T> fallback) {
      this.d = downstream;
      this.e = fallback;
    }

    @Override
    public void c(t9.c_2 disposable) {
      // Downstream is called only when w9.c_2.o stores the disposable in this reference.
      if (w9.c_2.o(this, disposable)) {
        d.c(this);
      }
    }

    @Override
    public void d(T value) {
      d.d(value);
    }

    @Override
    public void a(Throwable e) {
      d.a(e);
    }

    @Override
    public void b() {
      t9.c_2 current = get();
      // The slot is swapped to null before the fallback is subscribed; the switch is skipped if
      // already disposed or if the slot changed between get() and the swap.
      if (current == w9.c_2.DISPOSED || !compareAndSet(current, null)) {
        return;
      }

      // The fallback gets its own observer holding the same downstream and this reference as
      // parent.
      e.b(new a_3<>(d, this));
    }

    @Override
    public void f() {
      w9.c_2.g(this);
    }

    @Override
    public boolean j() {
      return w9.c_2.i(get());
    }

    public static final class a_3<T>
      implements r_2<T> {

      public final r_2<? super T> d;
      public final AtomicReference<t9.c_2> e;

      public a_3(r_2<? super T> downstream, AtomicReference<t9.c_2> parent) {
        this.d = downstream;
        this.e = parent;
      }

      @Override
      public void c(t9.c_2 disposable) {
        // The fallback's disposable goes into the parent's reference, so disposing the parent
        // reaches the fallback too.
        w9.c_2.o(e, disposable);
      }

      @Override
      public void d(T value) {
        d.d(value);
      }

      @Override
      public void a(Throwable e) {
        d.a(e);
      }
    }
  }
}
