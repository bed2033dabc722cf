package app.net;

/**
 * Whether the account screen should prefer a SIP proxy off the standard port 5060. No device or
 * network here asks for it, so the first license proxy is taken.
 */
public final class TransportPolicy {
    private TransportPolicy() {
    }

    public static boolean preferAlternatePort() {
        return false;
    }
}
