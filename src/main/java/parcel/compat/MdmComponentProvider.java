package parcel.compat;

import app.attachment.TelephonyHelper;

/**
 * Static helpers that the code reaches under this one name.
 */
public final class MdmComponentProvider {

    /** True when the SIM reports an operator (MCC/MNC). */
    public static boolean hasSimOperator(TelephonyHelper helper) {
        String operator = helper.getSimOperator();
        return operator != null && !operator.isEmpty();
    }
}
