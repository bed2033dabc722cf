/*
 * Thin wrapper around the system TelephonyManager, obtained from the given context, that forwards
 * operator queries and listener registration.
 */
package app.attachment;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class TelephonyHelper {
    public final TelephonyManager telephonyManager;

    public TelephonyHelper(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * TelephonyManager returns the SIM's MCC+MNC as one string.
     */
    public String getSimOperator() {
        return telephonyManager.getSimOperator();
    }

    public String getNetworkOperator() {
        return telephonyManager.getNetworkOperator();
    }

    public void listen(PhoneStateListener listener, int events) {
        telephonyManager.listen(listener, events);
    }

}
