/*
 * Sends app log lines and device statistics to Firebase Crashlytics and Firebase Analytics.
 * initAnalytics must run first: it records the start time used for uptime. When analytics is
 * enabled in AppStatus, it also turns on crash collection and fills the static analytics field
 * that logCustomKey and onLog use. Every reporting method returns early when analytics is
 * disabled. onLog is the FileLogger listener entry point, taking a priority, a tag and a message.
 */
package app.attachment;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Debug;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.TelephonyManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Calendar;
import java.util.Iterator;

import app.status.AppStatus;

public class FirebaseLogger implements FileLogger.LogListener
{

    /**
     * Shared instance; startTime lives on it and is read by logDeviceStats.
     */
    public static FirebaseLogger instance = new FirebaseLogger();
    public long startTime = 0;
    public static FirebaseAnalytics analytics = null;

    /**
     * Divides by 1024 until the value is below 1024 or GB is reached. 512 gives "512 B"; 1536
     * gives 1.5, printed "1.50 kB"; 3145728 gives 3072 kB, then "3.00 MB". Decimals follow the
     * default locale.
     */
    public static String formatBytes(long paramLong)
    {
        if (paramLong < 1024L)
        {
            return String.format("%d B", new Object[] {Long.valueOf(paramLong)});
        }
        else
        {
            double d = paramLong / 1024.0D;
            if (d < 1024.0D)
            {
                return String.format("%.2f kB", new Object[] {Double.valueOf(d)});
            }
            else
            {
                Double.isNaN(d);
                double d1 = d / 1024.0D;
                return d1 < 1024.0D ? String.format("%.2f MB", new Object[] {Double.valueOf(d1)}) : String.format("%.2f GB", new Object[] {Double.valueOf(d1 / 1024.0D)});
            }
        }
    }

    public static void logDeviceStats(Context paramContext)
    {
        if (!AppStatus.isAnalyticsEnabled())
            return;
        logCustomKey("Screen ON", String.valueOf(AppStatus.isScreenOn(paramContext)));
        logCustomKey("Foreground", String.valueOf(AppStatus.isForeground(paramContext)));
        // Seconds since initAnalytics, split into hours, minutes and seconds: 3725 s gives 1 h,
        // 125 % 3600 / 60 = 2 min and 5 s, printed "01:02:05"; hours above 99 print with more
        // digits.
        long l = (Calendar.getInstance().getTimeInMillis() - instance.startTime) / 1000L;
        long l2 = l / 3600L;
        long l3 = l % 3600L / 60L;
        l %= 60L;
        logCustomKey("Uptime", String.format("%02d:%02d:%02d", new Object[] {Long.valueOf(l2), Long.valueOf(l3), Long.valueOf(l)}));
        logCustomKey("Free Memory", formatBytes(Runtime.getRuntime().freeMemory()));
        logCustomKey("Used Memory", formatBytes(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
        logCustomKey("Heap Size", formatBytes(Runtime.getRuntime().maxMemory()));
        logCustomKey("NDK Used Memory", formatBytes(Debug.getNativeHeapAllocatedSize()));
        logCustomKey("NDK Free Memory", formatBytes(Debug.getNativeHeapFreeSize()));
        logCustomKey("NDK Heap Size", formatBytes(Debug.getNativeHeapSize()));
        try
        {
            // Each cell writes the same Signal level key, so the last cell listed wins. Any
            // exception ends the loop and is ignored, such as a cell type other than GSM, CDMA or
            // LTE, a missing permission or a null list.
            Iterator<CellInfo> iter = ((TelephonyManager)paramContext.getSystemService("phone")).getAllCellInfo().iterator();
            while (iter.hasNext())
            {
                CellInfo next = iter.next();

                if (next instanceof CellInfoGsm)
                {
                    logCustomKey("Signal level", String.valueOf(((CellInfoGsm)next).getCellSignalStrength().getLevel()));
                }
                else if (next instanceof CellInfoCdma)
                {
                    logCustomKey("Signal level", String.valueOf(((CellInfoCdma)next).getCellSignalStrength().getLevel()));
                }
                else
                {
                    if (!(next instanceof CellInfoLte))
                        throw new Exception("Unknown type of cell signal!");
                    logCustomKey("Signal level", String.valueOf(((CellInfoLte)next).getCellSignalStrength().getLevel()));
                }
            }
        }
        catch (Exception ex)
        {
        }

        try
        {

            // A separate try keeps a failure in the cell section from skipping this key.
            logCustomKey("WiFi enabled", String.valueOf(((WifiManager)paramContext.getSystemService("wifi")).isWifiEnabled()));

        }
        catch (Exception ex) {
        }
    }

    public static void logCustomKey(String paramString1, String paramString2)
    {
        if (!AppStatus.isAnalyticsEnabled())
            return;
        // Crashlytics attaches the key to later crash reports; analytics must already be set by
        // initAnalytics.
        FirebaseCrashlytics.getInstance().setCustomKey(paramString1, paramString2);
        // Also sets the key and value as an analytics user property
        analytics.setUserProperty(paramString1, paramString2);
    }

    @Override
    public void onLog(int paramInt, String paramString1, String paramString2)
    {
        if (!AppStatus.isAnalyticsEnabled())
            return;
        FirebaseCrashlytics.getInstance().log(paramString2);
        Bundle bundle1 = new Bundle();
        // The bundle uses the log tag as its key and the message as the value, plus the priority,
        // and is sent as a select_content event.
        bundle1.putString(paramString1, paramString2);
        bundle1.putInt("priority", paramInt);
        analytics.logEvent("select_content", bundle1);
    }

    public static void initAnalytics(Context paramContext)
    {
        // The start time is recorded whatever the analytics setting.
        instance.startTime = Calendar.getInstance().getTimeInMillis();

        if (!AppStatus.isAnalyticsEnabled())
            return;

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        analytics = FirebaseAnalytics.getInstance(paramContext);

    }
}
