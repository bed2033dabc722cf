/*
 * Static holder for process-wide MDM flags, a pending count and a lock object; it has no methods,
 * so callers use the fields directly.
 */
package app.mdm;

public final class MdmState {
    public static final MdmState instance = null;
    public static final Object lock = new Object();

    public static boolean gpsFlag = false;
    public static boolean networkFlag = false;
    public static boolean batteryFlag = false;
    public static boolean providerFlag = false;
    public static int pendingCount = 0;
}
