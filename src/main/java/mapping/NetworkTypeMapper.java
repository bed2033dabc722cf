/*
 * Maps a ConnectivityManager network type to one of four categories; any type not listed falls
 * into category 1.
 */
package mapping;

import android.net.ConnectivityManager;

/**
 * Groups ConnectivityManager network types: 0 Wi-Fi, 1 wired or other, 2 none, 3 cellular.
 */
public final class NetworkTypeMapper {
    private NetworkTypeMapper() {
    }

    public static int categoryOf(int type) {
        switch (type) {
            case ConnectivityManager.TYPE_WIFI:
                return 0;
            // -1 is not a valid network type and is taken to mean there is no network.
            case -1:
                return 2;
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case 2: // TYPE_MOBILE_MMS
            case 3: // TYPE_MOBILE_SUPL
            case 5: // TYPE_MOBILE_HIPRI
                return 3;
            // TYPE_ETHERNET, TYPE_VPN and any other unlisted value map to 1.
            default:
                return 1;
        }
    }
}
