/*
 * Base for operators that read from one h_2 source, kept in d.
 */
package ca;

import s9.h_2;

public abstract class a_2<T, R> extends s9.f_2<R> {
    public final h_2<T> d;

    public a_2(h_2<T> source) {
        this.d = source;
    }
}
