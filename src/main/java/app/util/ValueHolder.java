package app.util;

/**
 * A mutable box for one value, shared between a click handler and the runnables it starts (the
 * media player of an audio row).
 */
public final class ValueHolder {
    public Object value;

    public ValueHolder(Object value) {
        this.value = value;
    }
}
