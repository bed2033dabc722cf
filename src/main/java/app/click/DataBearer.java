/*
 * Tracks the active network as three values: whether any bearer is up, its connectivity type, and,
 * on Wi-Fi, the access point's BSSID. The constructor fills these from the current state so the
 * first broadcast is compared against reality. Each CONNECTIVITY_ACTION or Wi-Fi state broadcast
 * then re-reads the active network and reports at most one change to the listener.
 */
package app.click;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dornefen.ptt.NetworkEvents;

import org.greenrobot.eventbus.EventBus;

import app.attachment.FileLogger;

/**
 * Watches the network connection and tells its listener when the data bearer comes up, goes
 * down, changes network, or changes Wi-Fi access point; bearer up and down also go out on the
 * EventBus as NetworkEvents.NetworkEvent.
 */
public class DataBearer extends BroadcastReceiver {
    public static final Uri APN_URI = Uri.parse("content://telephony/carriers");
    public static final Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");
    /**
     * Shared filter for registering this receiver: connectivity changes plus Wi-Fi network state
     * changes.
     */
    public static final IntentFilter intentFilter = new IntentFilter();

    static {
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    }

    public interface DataBearerListener {
        void onNetworkSwitched();

        void onWifiSwitched();

        void onBearerConnected();

        void onBearerLost();
    }

    /** A network or APN this class switched away from, restored when the library stops. */
    public static class SavedNetwork {
        public final int id;
        public final String name;

        public SavedNetwork(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public final Context context;
    public final DataBearerListener listener;
    public NetworkProfile bearer;
    public final ConnectivityManager connectivityManager;
    public final WifiManager wifiManager;
    public WifiManager.WifiLock wifiLock;
    public SavedNetwork savedWifi;
    public SavedNetwork savedApn;
    public boolean connected;
    public boolean waiting;
    public int networkType = -1;
    /**
     * Empty whenever the bearer is not Wi-Fi or the BSSID is unknown.
     */
    public String bssid = "";

    public DataBearer(Context context, DataBearerListener listener, NetworkProfile bearer) {
        this.context = context;
        this.listener = listener;
        this.bearer = bearer;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        connected = isNetworkAvailable(info);
        if (connected) networkType = info.getType();
        if (networkType == ConnectivityManager.TYPE_WIFI) bssid = currentBssid();
    }

    private String currentBssid() {
        WifiInfo wifi = wifiManager == null ? null : wifiManager.getConnectionInfo();
        // Returns "" instead of null so the equals check in onReceive cannot fail on null.
        return wifi == null || wifi.getBSSID() == null ? "" : wifi.getBSSID();
    }

    public boolean isNetworkAvailable(NetworkInfo info) {
        return info != null && info.isConnected();
    }

    /** The next connection that comes up is reported as bearer connected. */
    public void waitForNetwork() {
        FileLogger.debug("DataBearer", "waiting for network");
        // The flag is cleared only by the next broadcast that finds a connected network.
        waiting = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        boolean available = isNetworkAvailable(info);
        FileLogger.debug("DataBearer", "onReceive " + intent.getAction() + " info: " + info);
        // Loss is reported only on the change from connected to not connected; repeated broadcasts
        // with no network do nothing.
        if (!available) {
            if (connected) {
                connected = false;
                networkType = -1;
                listener.onBearerLost();
                EventBus.getDefault().post(new NetworkEvents.NetworkEvent(false));
            }
            return;
        }
        int type = info.getType();
        // waiting forces a bearer-connected report even if the network never dropped, and resets
        // the stored type and BSSID.
        if (!connected || waiting) {
            connected = true;
            waiting = false;
            networkType = type;
            bssid = type == ConnectivityManager.TYPE_WIFI ? currentBssid() : "";
            listener.onBearerConnected();
            EventBus.getDefault().post(new NetworkEvents.NetworkEvent(true));
        } else if (type != networkType) {
            networkType = type;
            bssid = type == ConnectivityManager.TYPE_WIFI ? currentBssid() : "";
            listener.onNetworkSwitched();
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            String now = currentBssid();
            if (!now.equals(bssid)) {
                bssid = now;
                listener.onWifiSwitched();
            }
        }
    }
}
