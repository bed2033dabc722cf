/*
 * Presents an h_2 source as an i_2 for n_2 observers. Values and errors go through the e and l
 * methods of the z9.f_2 base, which keeps its state in an integer. Completion with no value sets
 * that state to 2 and completes downstream, unless one of the bits in 0x36 is already set.
 * Disposal runs the base f() and then disposes the upstream.
 */
package ca;

import s9.h_2;
import s9.i_2;
import s9.n_2;

public final class g_2<T>
  extends i_2<T> {

  public final h_2<T> d;

  public g_2(h_2<T> source) {
    this.d = source;
  }

  @Override
  public void F(n_2<? super T> observer) {
    this.d.a(new a_2<>(observer));
  }

  public static final class a_2<T>
    extends z9.f_2<T>
    implements s9.g_2<T> {

    public t9.c_2 f;

    public a_2(n_2<? super T> downstream) {
      super(downstream);
    }

    @Override
    public void c(t9.c_2 disposable) {
      // Kept only if w9.c_2.r accepts it against the current f; downstream gets this wrapper as
      // its disposable.
      if (w9.c_2.r(this.f, disposable)) {
        this.f = disposable;
        d.c(this);
      }
    }

    @Override
    public void d(T value) {
      e(value);
    }

    @Override
    public void a(Throwable e) {
      l(e);
    }

    @Override
    public void b() {
      // If any bit of 0x36 is set in the state, b() does nothing; otherwise the state becomes 2
      // before downstream b().
      if((get() & 0x36) != 0) return;
      lazySet(2);
      d.b();
    }

    @Override
    public void f() {
      // The base disposal runs first, then the upstream disposable in f is disposed.
      super.f();
      f.f();
    }
  }
}
