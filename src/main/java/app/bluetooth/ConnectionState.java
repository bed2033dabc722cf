/*
 * Names the phases and failure outcomes of a Bluetooth connection.
 */
package app.bluetooth;

public enum ConnectionState {
    CONNECTING, CONNECTED, FAIL_TO_CONNECT, DISCONNECTING, DISCONNECTED, NO_RESPONSE, READY, SCAN_TIMEOUT, RETRY_FAILED
}
