package app.error;

import android.net.ConnectivityManager;

import app.attachment.FileLogger;

/**
 * Error logging and the names of the small state codes that go into log lines and reports.
 */
public final class ErrorLog {
    private ErrorLog() {
    }

    /** Logs message + the exception at error level under tag. */
    public static void log(Throwable ex, String message, String tag) {
        FileLogger.log(6, tag, message + ex, ex);
    }

    /** Name of a ConnectivityManager network type (see BssidProvider.getConnectionType). */
    public static String describeNetworkType(int type) {
        switch (type) {
            case ConnectivityManager.TYPE_WIFI: return "WIFI";
            case ConnectivityManager.TYPE_MOBILE: return "MOBILE";
            case ConnectivityManager.TYPE_ETHERNET: return "ETHERNET";
            case ConnectivityManager.TYPE_BLUETOOTH: return "BLUETOOTH";
            case ConnectivityManager.TYPE_VPN: return "VPN";
            case -1: return "NONE";
            default: return "MOBILE_" + type;
        }
    }

    public static String describeState(int state) {
        return "STATE_" + state;
    }
}
