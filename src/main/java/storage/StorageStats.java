/*
 * Reads the total sizes of the data partition and, when it is mounted, of external storage through
 * StatFs, and formats byte counts as readable strings.
 */
package storage;

import android.os.Environment;
import android.os.StatFs;

import java.util.Locale;

/**
 * Internal and external storage sizes for the issue report.
 */
public class StorageStats {

    public long internalTotalBytes() {
        StatFs stats = new StatFs(Environment.getDataDirectory().getPath());
        // The total size is block count times block size, both as long values, so large volumes do
        // not overflow int.
        return stats.getBlockCountLong() * stats.getBlockSizeLong();
    }

    public boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** -1 when there is no external storage. */
    public long externalTotalBytes() {
        if (!isExternalStorageAvailable()) return -1L;
        StatFs stats = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stats.getBlockCountLong() * stats.getBlockSizeLong();
    }

    /** e.g. 1536 -> "1.5 KB". */
    public String formatBytes(long bytes) {
        // Counts under 1024 are shown as whole bytes with no decimal, e.g. 512 gives "512 B".
        if (bytes < 1024) return bytes + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        // The value is divided by 1024 until it drops below 1024 or reaches TB. For example,
        // 5000000 becomes 4882.8 and then 4.77, which gives "4.8 MB". The unit stops at TB, so
        // larger values show more than 1024 TB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US forces a dot as the decimal separator whatever the device locale is.
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }
}
