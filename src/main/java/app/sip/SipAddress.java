package app.sip;

/**
 * A SIP proxy address as the license gives it ("sip:host:port;params"); AccountFragment reads its
 * port to choose between proxies.
 */
public final class SipAddress {
    public static final int DEFAULT_PORT = 5060;

    public final String uri;

    public SipAddress(String uri) {
        this.uri = uri;
    }

    /**
     * The port of the host part, or 5060 when the address names none or it is not a number.
     */
    public int getPort() {
        String rest = uri;
        if (rest.startsWith("sip:") || rest.startsWith("sips:")) {
            rest = rest.substring(rest.indexOf(':') + 1);
        }
        int at = rest.indexOf('@');
        if (at >= 0) {
            rest = rest.substring(at + 1);
        }
        int params = rest.indexOf(';');
        if (params >= 0) {
            rest = rest.substring(0, params);
        }
        int colon = rest.lastIndexOf(':');
        if (colon < 0 || rest.endsWith("]")) {
            return DEFAULT_PORT;
        }
        try {
            return Integer.parseInt(rest.substring(colon + 1));
        } catch (NumberFormatException e) {
            return DEFAULT_PORT;
        }
    }

    @Override
    public String toString() {
        return uri;
    }
}
