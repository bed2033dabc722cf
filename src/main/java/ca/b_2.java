/*
 * Signals the stored throwable to each observer right after handing it w9.d_2.INSTANCE as its
 * disposable.
 */
package ca;

public final class b_2<T>
  extends s9.f_2<T> {

  public final Throwable d;

  public b_2(Throwable error) {
    this.d = error;
  }

  @Override
  public void b(s9.g_2<? super T> observer) {
    observer.c(w9.d_2.INSTANCE);
    observer.a(this.d);
  }
}
