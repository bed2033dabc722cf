/*
 * Builds a new object from the source on each get: kind 0 wraps the source's LocationService in a
 * ServiceHolder, and any other kind wraps its Integer in an IntegerValue. If the source returns
 * another type, the cast throws ClassCastException.
 */
package app.provider;

import app.factory.ObjectFactory;
import app.location.LocationService;
import app.source.ValueSource;
import app.value.IntegerValue;

public final class ProviderFactory implements ObjectFactory {
    public final int kind;
    public final ValueSource source;

    public ProviderFactory(ValueSource source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public Object get() {
        switch (this.kind) {
            case 0:
                return new ServiceHolder((LocationService) this.source.get());
            default:
                return new IntegerValue((Integer) this.source.get());
        }
    }
}
