/*
 * Turns each value from an h_2 source into a further h_2 through a mapper and relays what that
 * inner source signals. The outer a_2 keeps the upstream disposable in f and, being an
 * AtomicReference, holds the inner source's disposable itself. j() reads that reference, f()
 * clears it and then disposes upstream, so a downstream f() stops both stages. Errors and b() from
 * either stage go straight to the same downstream observer.
 */
package ca;

import java.util.concurrent.atomic.AtomicReference;

import s9.h_2;

public final class d_2<T, R>
  extends ca.a_2<T, R> {

  /**
   * Maps one upstream value to the inner source whose signals replace it downstream.
   */
  public final v9.e_2<? super T, ? extends h_2<? extends R>> e;

  public d_2(h_2<T> source, v9.e_2<? super T, ? extends h_2<? extends R>> mapper) {
    super(source);
    this.e = mapper;
  }

  @Override
  public void b(s9.g_2<? super R> observer) {
    this.d.a(new a_2<>(observer, this.e));
  }

  public static final class a_2<T, R>
    extends AtomicReference<t9.c_2>
    implements s9.g_2<T>, t9.c_2 {

    public final s9.g_2<? super R> d;
    public final v9.e_2<? super T, ? extends h_2<? extends R>> e;

    public t9.c_2 f;

    public a_2(s9.g_2<? super R> downstream, v9.e_2<? super T, ? extends h_2<? extends R>> mapper) {
      this.d = downstream;
      this.e = mapper;
    }

    @Override
    public void c(t9.c_2 disposable) {
      // Stored only if w9.c_2.r accepts it against the current f; this wrapper, not the raw
      // disposable, is what downstream gets.
      if (w9.c_2.r(this.f, disposable)) {
        this.f = disposable;
        d.c(this);
      }
    }

    @Override
    public void d(final T value) {
      h_2<? extends R> maybe;
      try {
        maybe = e.f(value);
        // A null inner source becomes an exception here and follows the mapper-failure path below;
        // only Exception is caught, so an Error leaves this method.
        x9.b_2.a(maybe, "The mapper returned a null MaybeSource");
      } catch (Exception ex) {
        p3.d_2.t(ex);
        d.a(ex);
        return;
      }

      // If downstream disposed while the mapper ran, the inner source is never subscribed.
      if(j()) return;
      maybe.a(new a_3());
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
      // The inner slot is cleared first, then the upstream disposable in f is disposed.
      w9.c_2.g(this);
      f.f();
    }

    @Override
    public boolean j() {
      return w9.c_2.i(get());
    }

    public final class a_3 implements s9.g_2<R> {

      @Override
      public void c(t9.c_2 disposable) {
        // The inner source's disposable is placed in the outer AtomicReference, which is what j()
        // and f() on the outer observer work on.
        w9.c_2.o(a_2.this, disposable);
      }

      @Override
      public void d(R value) {
        a_2.this.d.d(value);
      }

      @Override
      public void a(Throwable e) {
        a_2.this.d.a(e);
      }

      @Override
      public void b() {
        a_2.this.d.b();
      }
    }
  }
}
