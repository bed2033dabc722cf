package app.bluetooth;

/**
 * Link events of the Bluetooth PTT accessory managers (BLE and classic), reported to their owner.
 */
public interface BtStateListener {
    void onConnecting();

    void onConnected();

    void onListening();

    void onIncompatible();

    void onConnectionFailed();

    void onDisconnected();

    void onNotConnected();

    void onReady();
}
