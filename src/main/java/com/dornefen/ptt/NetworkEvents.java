package com.dornefen.ptt;

/**
 * EventBus events about the data network; PTTService sets the app status and restarts location
 * on them.
 */
public final class NetworkEvents {
    public static final class NetworkEvent {
        public final boolean connected;

        public NetworkEvent(boolean connected) {
            this.connected = connected;
        }

        public boolean isConnected() {
            return connected;
        }
    }
}
