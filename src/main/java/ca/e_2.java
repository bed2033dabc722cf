/*
 * Applies a mapper to the single value from an h_2 source and passes the result downstream. A
 * mapper that throws, or returns null, is turned into an error for the downstream observer. Other
 * signals and disposal pass through the a_2 wrapper, which keeps the upstream disposable in f.
 */
package ca;

import s9.h_2;

public final class e_2<T, R>
  extends ca.a_2<T, R> {

  public final v9.e_2<? super T, ? extends R> e;

  public e_2(h_2<T> source, v9.e_2<? super T, ? extends R> mapper) {
    super(source);
    this.e = mapper;
  }

  @Override
  public void b(s9.g_2<? super R> observer) {
    this.d.a(new a_2<>(observer, this.e));
  }

  public static final class a_2<T, R>
    implements s9.g_2<T>, t9.c_2 {

    public final s9.g_2<? super R> d;
    public final v9.e_2<? super T, ? extends R> e;

    public t9.c_2 f;

    public a_2(final s9.g_2<? super R> downstream, v9.e_2<? super T, ? extends R> mapper) {
      this.d = downstream;
      this.e = mapper;
    }

    @Override
    public void c(t9.c_2 disposable) {
      // Kept only when w9.c_2.r accepts it against the current f; downstream then gets this
      // wrapper as its disposable.
      if (w9.c_2.r(this.f, disposable)) {
        this.f = disposable;
        d.c(this);
      }
    }

    @Override
    public void d(T value) {
     final R result;
      try {
        result = e.f(value);
        // A null result raises an exception here, so it reaches downstream as an error and is
        // never emitted.
        x9.b_2.a(result, "The mapper returned a null item");
      } catch (Throwable err) {
        // Any Throwable from the mapper goes to p3.d_2.t and then downstream a(); the return skips
        // emitting.
        p3.d_2.t(err);
        d.a(err);
        return;
      }

      d.d(result);
    }

    @Override
    public void a(Throwable e) {
      d.a(e);
    }

    @Override
    public void b() {
      d.b();
    }

    @Override
    public void f() {
      t9.c_2 d = this.f;
      // f becomes DISPOSED before the old disposable is disposed, so j() then reads the marker.
      this.f = w9.c_2.DISPOSED;
      d.f();
    }

    @Override
    public boolean j() {
      return f.j();
    }
  }
}
