/*
 * Subscribes to a t_2 source and tests each value it delivers with a predicate. A value that
 * passes goes downstream through d(); one that fails ends the downstream through b() with no
 * value. A predicate that throws is sent on as an error.
 */
package ca;

import s9.r_2;
import s9.t_2;

public final class c_2<T>
  extends s9.f_2<T> {

  public final t_2<T> d;
  public final v9.f_2<? super T> e;

  public c_2(t_2<T> source, v9.f_2<? super T> predicate) {
    this.d = source;
    this.e = predicate;
  }

  @Override
  public void b(s9.g_2<? super T> observer) {
    this.d.b(new a_2<>(observer, this.e));
  }

  public static final class a_2<T>
    implements r_2<T>, t9.c_2 {

    public final s9.g_2<? super T> d;
    public final v9.f_2<? super T> e;

    public t9.c_2 f;

    public a_2(s9.g_2<? super T> downstream, v9.f_2<? super T> predicate) {
      this.d = downstream;
      this.e = predicate;
    }

    @Override
    public void c(t9.c_2 disposable) {
      // The disposable is taken only when w9.c_2.r accepts it against the current f; then this
      // wrapper goes downstream, so its f() and j() act on the upstream one.
      if (w9.c_2.r(f, disposable)) {
        f = disposable;
        d.c(this);
      }
    }

    @Override
    public void d(T value) {
      boolean ok;
      try {
        ok = e.d(value);
      } catch (Throwable err) {
        // A throwing predicate is passed to p3.d_2.t, then to downstream a(); the return keeps the
        // value from also being emitted.
        p3.d_2.t(err);
        d.a(err);
        return;
      }

      if (ok) d.d(value);
      else d.b();
    }

    @Override
    public void a(Throwable e) {
      d.a(e);
    }

    @Override
    public void f() {
      t9.c_2 d = f;
      // f is replaced by DISPOSED before the old disposable is disposed, so later j() calls read
      // the DISPOSED marker.
      f = w9.c_2.DISPOSED;
      d.f();
    }

    @Override
    public boolean j() {
      return f.j();
    }
  }
}
