package parcel.compat;

import app.attachment.TelephonyHelper;

/**
 * Static helpers that the code reaches under this one name.
 */
public final class MdmComponentProvider {

    /** True while a GSM call has made CallReceiver stop the Bluetooth engine, so idle restarts it once. */
    public static boolean stoppedForCall;

    /** True when the SIM reports an operator (MCC/MNC). */
    public static boolean hasSimOperator(TelephonyHelper helper) {
        String operator = helper.getSimOperator();
        return operator != null && !operator.isEmpty();
    }
}
