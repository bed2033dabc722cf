/*
 * An Rx mapping step that turns an established BLE connection into a notification stream. It
 * starts service discovery and flat-maps the result through ServiceDiscovery, which picks the
 * characteristic and subscribes to it.
 */
package app.bluetooth;

import app.attachment.FileLogger;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;

import io.reactivex.functions.Function;

public final class DiscoverServices implements Function {
    public final BtManager owner;
    public final RxBleDevice device;

    public DiscoverServices(BtManager owner, RxBleDevice device) {
        this.owner = owner;
        this.device = device;
    }

    @Override
    public final Object apply(Object object) {
        BtManager owner = this.owner;
        RxBleDevice device = this.device;
        RxBleConnection connection = (RxBleConnection) object;
        FileLogger.info(owner.tag, "discover bt le services");
        // false means inner errors are not delayed; Integer.MAX_VALUE places no limit on
        // concurrent inner streams.
        return connection.discoverServices().toObservable().flatMap(new ServiceDiscovery(owner, connection, device), false, Integer.MAX_VALUE);
    }
}
