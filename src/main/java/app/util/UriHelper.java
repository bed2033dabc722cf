package app.util;

/**
 * Small helpers for the URIs typed into the settings forms.
 */
public final class UriHelper {
    private UriHelper() {
    }

    /**
     * Puts prefix in front of s unless s already starts with it ("sip:" + "proxy.example").
     */
    public static String prefix(String prefix, String s) {
        return s.startsWith(prefix) ? s : prefix + s;
    }
}
