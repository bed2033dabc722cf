/*
 * Runs one of three jobs chosen by an integer code, casting two untyped operands to the types that
 * job needs. Code 0 connects a BtClassicManager to a BluetoothDevice over RFCOMM, moves the
 * manager's state and fires its owner callbacks, then hands the socket's input stream to the
 * manager's read loop. Code 1 passes an audio message to a message row visitor. Any other code
 * sends the first row of each of five MDM database tables to the native PTT module, but only while
 * the SIP service reports connected. Every throwable leaves run() through sneakyThrow without
 * being wrapped.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.location.Location;
import android.os.ParcelUuid;

import app.click.LocationConverter;
import app.click.NativeHandle;
import app.attachment.FileLogger;
import app.mdm.MdmController;
import app.ui.MessagesViewerFragment;

import com.dornefen.ptt.PttpAudioMessage;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpPresenceLocation;
import com.dornefen.ptt.PttpSipService;
import com.dornefen.ptt.mdm.db.MDMDataBase;
import com.dornefen.ptt.pttp;

import com.dornefen.ptt.mdm.db.entity.Battery;
import com.dornefen.ptt.mdm.db.entity.Connectivity;
import com.dornefen.ptt.mdm.db.entity.Gps;
import com.dornefen.ptt.mdm.db.entity.LocationEntry;
import com.dornefen.ptt.mdm.db.entity.Power;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ConnectOrSyncTask implements Runnable {
    /**
     * First operand, whose type depends on kind: a BtClassicManager for 0, a MessageRowVisitor for
     * 1, an MdmController otherwise.
     */
    public final Object first;
    /**
     * Second operand: the BluetoothDevice for 0, the PttpAudioMessage for 1, the pttp instance
     * otherwise.
     */
    public final Object second;
    /**
     * Selects the job in run(). Every value other than 0 and 1 falls to the MDM branch, and an
     * operand pair that does not match the code throws ClassCastException at the casts.
     */
    public final int kind;

    public ConnectOrSyncTask(Object obj, Object obj2, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final void run() {
        // Holds the socket created in this run so the finally block can close it. It stays null
        // when the device is rejected or when socket creation throws.
        BluetoothSocket bluetoothSocket = null;
        BtClassicManager btClassicManager;
        BluetoothDevice bluetoothDevice;
        BluetoothSocket bluetoothSocket2;
        // checked exceptions (e.g. from socket.close()) are rethrown unchanged
        try {
            switch (this.kind) {
                case 0:
                    btClassicManager = (BtClassicManager) this.first;
                    bluetoothDevice = (BluetoothDevice) this.second;
                    // Throws at once if either operand is null, before any state change or
                    // callback.
                    Intrinsics.checkNotNullParameter(btClassicManager, "this$0");
                    Intrinsics.checkNotNullParameter(bluetoothDevice, "$device");
                    try {
                        // State codes as used here: 1 while connecting, 2 once connected, 0 after
                        // rejection or error. The catch block also treats 3 like 0.
                        btClassicManager.state = 1;
                        btClassicManager.owner.onConnecting();
                        FileLogger.info("BtClassicManager", Intrinsics.stringPlus("connecting to ", bluetoothDevice.getName()));
                        // The device is accepted only if one of its service UUIDs equals SPP_UUID.
                        // A null result from getUuids() counts as not compatible, so no connect
                        // attempt is made.
                        boolean compatible = false;
                        int i = 0;
                        if (bluetoothDevice.getUuids() != null) {
                            ParcelUuid[] uuids = bluetoothDevice.getUuids();
                            Intrinsics.checkNotNullExpressionValue(uuids, "device.uuids");
                            int length = uuids.length;
                            ArrayList arrayList = new ArrayList(length);
                            while (i < length) {
                                arrayList.add(uuids[i].getUuid());
                                i++;
                            }
                            if (arrayList.contains(BtClassicManager.SPP_UUID)) {
                                compatible = true;
                            }
                        }
                        if (!compatible) {
                            FileLogger.info("BtClassicManager", "device " + bluetoothDevice.getName() + " is not compatible");
                            // State is reset before onIncompatible fires. The return still runs
                            // the finally block, which finds no socket to close.
                            btClassicManager.state = 0;
                            btClassicManager.owner.onIncompatible();
                            return;
                        }
                        FileLogger.info("BtClassicManager", "creating secure rfcomm socket");
                        // The socket is stored on the manager before connect(), so the catch block
                        // can close it through btClassicManager.socket if connect() throws.
                        bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(BtClassicManager.SPP_UUID);
                        btClassicManager.socket = bluetoothSocket;
                        FileLogger.info("BtClassicManager", "rfcomm socket created");
                        // connect() blocks until the link is up or throws. A throw here leaves
                        // state at 1, which leads to onConnectionFailed.
                        bluetoothSocket.connect();
                        FileLogger.info("BtClassicManager", "rfcomm socket connected");
                        btClassicManager.state = 2;
                        btClassicManager.owner.onConnected();
                        FileLogger.info("BtClassicManager", "connection established");
                        String name = bluetoothDevice.getName();
                        // A null device name is stored as an empty string.
                        ScoAudioReceiver.audioProfile = name == null ? "" : name;
                        btClassicManager.owner.onListening();
                        FileLogger.info("BtClassicManager", "listen started");
                        InputStream inputStream = bluetoothSocket.getInputStream();
                        Intrinsics.checkNotNullExpressionValue(inputStream, "socket.inputStream");
                        // Runs on this thread until it returns or throws. On a normal return only
                        // the finally block runs, which closes the socket without firing any owner
                        // callback.
                        btClassicManager.readLoop(inputStream);
                    } catch (Exception e) {
                        FileLogger.log(6, "BtClassicManager", "connection error", e);
                        FileLogger.info("BtClassicManager", Intrinsics.stringPlus("is forced: ", btClassicManager.state));
                        bluetoothSocket2 = btClassicManager.socket;
                        if (bluetoothSocket2 != null) {
                            bluetoothSocket2.close();
                        }
                        btClassicManager.socket = null;
                        // Chooses the callback from the state at the time of the error. For
                        // example, a read loop that throws while state is still 2 gives
                        // onConnectionFailed. Only 0 or 3 gives onDisconnected, and either way the
                        // state ends at 0.
                        if (btClassicManager.state == 0 || btClassicManager.state == 3) {
                            btClassicManager.owner.onDisconnected();
                        } else {
                            btClassicManager.owner.onConnectionFailed();
                        }
                        btClassicManager.state = 0;
                    } finally {
                        // Runs after success, error and the incompatible return alike. On the
                        // error path the same socket has already been closed once in the catch
                        // block.
                        FileLogger.info("BtClassicManager", "socket closed");
                        if (bluetoothSocket != null) {
                            bluetoothSocket.close();
                        }
                        btClassicManager.socket = null;
                    }
                    return;
                case 1:
                    ((MessagesViewerFragment.MessageAdapter.MessageRowVisitor) this.first).removeMissingAudio((PttpAudioMessage) this.second);
                    return;
                default:
                    MdmController this$0 = (MdmController) this.first;
                    pttp p = (pttp) this.second;
                    MdmController.LockNotifier lockNotifier = MdmController.notifier;
                    Intrinsics.checkNotNullParameter(this$0, "this$0");
                    Intrinsics.checkNotNullParameter(p, "$ptt");
                    MDMDataBase dataBase = this$0.database;
                    PttpSipService it = p.getSipService();
                    // Nothing is read or sent unless this native check, given both the raw pointer
                    // and the Java object, reports the SIP service connected.
                    if (PttpModuleJNI.PttpSipService_isConnected(it.swigCPtr, it)) {
                        // Each table is fetched in full, but only the row at index 0 is sent. A
                        // null or empty list skips that table.
                        List<Connectivity> networkEvents = dataBase.getConnectivityDao().getAll();
                        // Flags pair with tables as coded: batteryPending with Connectivity rows,
                        // sensorPending with Gps, providerPending with Battery, gpsPending with
                        // Power and networkPending with LocationEntry. Once set, a flag is never cleared in this class, so
                        // later runs skip that table.
                        if (networkEvents != null && !networkEvents.isEmpty() && !this$0.batteryPending) {
                            // The flag is set before the native call, so a call that throws still
                            // leaves this table marked for later runs.
                            this$0.batteryPending = true;
                            // Every pttp_historic_* call takes the raw module pointer first. It
                            // then takes the row's fields, the row id, a literal true and the row
                            // date as the event time.
                            long handle = NativeHandle.getCPtr(p.handle);
                            String networkType = networkEvents.get(0).type;
                            boolean connected = networkEvents.get(0).status;
                            long socketId = networkEvents.get(0).id;
                            long time = networkEvents.get(0).date;
                            PttpModuleJNI.pttp_historic_network_event(handle, networkType, connected, socketId,  true, time);
                            FileLogger.info("MDMController", "sent " + networkEvents.get(0) + " to libpttp");
                        }
                        List<Gps> gpsEvents = dataBase.getGpsDao().getAll();
                        if (gpsEvents != null && !gpsEvents.isEmpty() && !this$0.sensorPending) {
                            this$0.sensorPending = true;
                            long handle2 = NativeHandle.getCPtr(p.handle);
                            int type = gpsEvents.get(0).status;
                            long socketId = gpsEvents.get(0).id;
                            long time = gpsEvents.get(0).date;
                            PttpModuleJNI.pttp_historic_gps_event(handle2, type, socketId, true, time);
                            FileLogger.info("MDMController", "sent " + gpsEvents.get(0) + " to libpttp");
                        }

                        List<Battery> batteryEvents = dataBase.getBatteryDao().getAll();
                        if (batteryEvents != null && !batteryEvents.isEmpty() && !this$0.providerPending) {
                            this$0.providerPending = true;
                            long handle3 = NativeHandle.getCPtr(p.handle);
                            int level = batteryEvents.get(0).level;
                            long socketId = batteryEvents.get(0).id;
                            long time = batteryEvents.get(0).date;
                            PttpModuleJNI.pttp_historic_battery_event(handle3, level, socketId, true, time);
                            FileLogger.info("MDMController", "sent " + batteryEvents.get(0) + " to libpttp");
                        }
                        List<Power> powerEvents = dataBase.getPowerDao().getAll();
                        if (powerEvents != null && !powerEvents.isEmpty() && !this$0.gpsPending) {
                            this$0.gpsPending = true;
                            long handle4 = NativeHandle.getCPtr(p.handle);

                            boolean plugged = powerEvents.get(0).type;
                            long socketId = powerEvents.get(0).id;
                            long time = powerEvents.get(0).date;
                            PttpModuleJNI.pttp_historic_power_event(handle4, plugged, socketId, true, time);
                            FileLogger.info("MDMController", "sent " + powerEvents.get(0) + " to libpttp");
                        }
                        List<LocationEntry> locationEvents = dataBase.getLocationDao().getAll();
                        if (locationEvents != null && !locationEvents.isEmpty() && !this$0.networkPending) {
                            this$0.networkPending = true;
                            // The stored latitude, longitude, accuracy and date are copied into an
                            // Android Location only so that LocationConverter can build the
                            // presence object the native call needs.
                            Location location = new Location("");
                            location.setLatitude(locationEvents.get(0).latitude);
                            location.setLongitude(locationEvents.get(0).longitude);
                            location.setAccuracy(locationEvents.get(0).accuracy);
                            location.setTime(locationEvents.get(0).date);
                            PttpPresenceLocation pttpLocation = LocationConverter.toPresenceLocation(location);
                            long handle5 = NativeHandle.getCPtr(p.handle);
                            long socketId = locationEvents.get(0).id;
                            long time = locationEvents.get(0).date;
                            // Like the SIP check, this call receives both the raw pointer and the
                            // Java wrapper of the presence location.
                            PttpModuleJNI.pttp_historic_location_event(handle5, PttpPresenceLocation.getCPtr(pttpLocation), pttpLocation, socketId, true, time);
                            FileLogger.info("MDMController", "sent " + locationEvents.get(0) + " to libpttp");
                        }
                    }
                    return;
            }
        } catch (Throwable throwable) {
            // The helper's declared RuntimeException return type lets this line compile as a throw
            // statement. The helper always throws before returning.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * The cast to T is unchecked and erased at runtime, so the original throwable, checked or not,
     * is rethrown without wrapping, and callers need no throws clause.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
