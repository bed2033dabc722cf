/*
 * Runs for each item emitted by the notification-setup stream built in ServiceDiscovery and
 * finishes readying the link. If discovery found a descriptor, it writes the enable-notification
 * value to it asynchronously and only logs the outcome. It then reports READY to the repository
 * without waiting for that write. For a device whose name contains "WS PROTAC XPI", it also starts
 * a WorkerTask thread on the same connection and characteristic, stored in owner.readThread.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattDescriptor;

import app.attachment.FileLogger;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;

import io.reactivex.Completable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.observers.CallbackCompletableObserver;

import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

public final class NotificationSetup implements Consumer {
    public final BtManager owner;
    /**
     * Ref holders are shared with ServiceDiscovery; the descriptor element stays null when no
     * match was found.
     */
    public final Ref.ObjectRef descriptorHolder;
    public final RxBleDevice device;
    public final RxBleConnection connection;
    public final Ref.ObjectRef characteristicHolder;

    public NotificationSetup(BtManager owner, Ref.ObjectRef descriptorHolder, RxBleDevice device, RxBleConnection connection, Ref.ObjectRef characteristicHolder) {
        this.owner = owner;
        this.descriptorHolder = descriptorHolder;
        this.device = device;
        this.connection = connection;
        this.characteristicHolder = characteristicHolder;
    }

    @Override
    public final void accept(Object object) {
        BtManager owner = this.owner;
        Ref.ObjectRef descriptorHolder = this.descriptorHolder;
        RxBleDevice device = this.device;
        RxBleConnection connection = this.connection;
        Ref.ObjectRef characteristicHolder = this.characteristicHolder;
        FileLogger.info(owner.tag, "setup bt le notification");
        if (descriptorHolder.element != null) {
            Completable completable = connection.writeDescriptor((BluetoothGattDescriptor) descriptorHolder.element, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            WriteDescriptorDone writeDescriptorDone = new WriteDescriptorDone(owner);
            // A failed write is only logged and does not stop the READY report.
            completable.subscribe(new CallbackCompletableObserver(throwable -> FileLogger.info(owner.tag, "write descriptor failed: " + throwable), writeDescriptorDone));
        }
        FileLogger.info(owner.tag, "bte le state: READY");
        owner.repository.onReady();
        BluetoothDevice localDevice = device.getBluetoothDevice();
        String localName = localDevice.getName();
        // The match is case-sensitive; a device with no name never starts the read thread.
        if (localName != null && StringsKt.contains(localName, "WS PROTAC XPI", false)) {
            owner.readThread = new Thread(new WorkerTask(owner, connection, characteristicHolder, 0));
            owner.readThread.start();
        }
    }
}
