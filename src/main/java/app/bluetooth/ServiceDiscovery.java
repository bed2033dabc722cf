/*
 * Chooses the characteristic to subscribe to from the discovered GATT services and starts
 * notifications on it. It walks every service, characteristic and descriptor. For each descriptor
 * whose UUID equals owner.cccdUuid on a characteristic with the notify property, it records that
 * descriptor and the characteristic's UUID. It returns a setupNotification stream with
 * NotificationSetup attached, passing along the same Ref holders.
 */
package app.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import app.attachment.FileLogger;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.RxBleDeviceServices;

import io.reactivex.functions.Function;

import java.util.Objects;
import java.util.UUID;

import kotlin.jvm.internal.Ref;

public final class ServiceDiscovery implements Function {
    public final BtManager owner;
    public final RxBleConnection connection;
    public final RxBleDevice device;

    public ServiceDiscovery(BtManager owner, RxBleConnection connection, RxBleDevice device) {
        this.owner = owner;
        this.connection = connection;
        this.device = device;
    }

    @Override
    public final Object apply(Object object) {
        BtManager owner = this.owner;
        RxBleConnection connection = this.connection;
        RxBleDevice device = this.device;
        RxBleDeviceServices services = (RxBleDeviceServices) object;
        Ref.ObjectRef<UUID> characteristic = new Ref.ObjectRef<>();
        // Starts as cccdUuid itself; if nothing matches, notifications are requested for that UUID
        // and the descriptor stays null.
        characteristic.element = owner.cccdUuid;
        Ref.ObjectRef<BluetoothGattDescriptor> descriptor = new Ref.ObjectRef<>();
        for (BluetoothGattService bluetoothGattService : services.getBluetoothGattServices()) {
            for (BluetoothGattCharacteristic bluetoothGattCharacteristic : bluetoothGattService.getCharacteristics()) {
                for (BluetoothGattDescriptor bluetoothGattDescriptor : bluetoothGattCharacteristic.getDescriptors()) {
                    // Property bit 16 (0x10) is BluetoothGattCharacteristic.PROPERTY_NOTIFY.
                    if (Objects.equals(bluetoothGattDescriptor.getUuid(), owner.cccdUuid) && (bluetoothGattCharacteristic.getProperties() & 16) > 0) {
                        descriptor.element = bluetoothGattDescriptor;
                        UUID uuid = bluetoothGattCharacteristic.getUuid();
                        characteristic.element = uuid;
                        // The loops do not break, so the last match overwrites earlier ones.
                        FileLogger.info(owner.tag, "char: " + characteristic.element + " - descrip: " + descriptor.element);
                    }
                }
            }
        }
        return connection.setupNotification(characteristic.element).doOnNext(new NotificationSetup(owner, descriptor, device, connection, characteristic));
    }
}
