/*
 * Formats millisecond durations as mm:ss and looks up strings held in typed-array resources.
 * resolveResourceId reads the resource id stored at one index of a typed array. The two getters
 * turn that id into a plain or a formatted string, returning "" when the slot holds no resource
 * reference.
 */
package app.attachment;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

public final class ResourceHelper {

    public final Resources resources;


    /**
     * Truncates to whole seconds, and the minutes are not capped at 59. For example, 125999 ms
     * gives 125 s and "02:05", and 3600000 ms gives "60:00".
     */
    public static String formatDuration(int durationMs) {
        int durationS = (durationMs / 1000);
        int minutes = (durationS / 60);
        int seconds = (durationS % 60);

        return String.format("%02d:%02d", minutes, seconds);
    }

    public ResourceHelper(Context context) {
        resources = context.getResources();
    }

    public String getTypedString(int arrayId, int typedArrayIndex) {
        int resourceId = resolveResourceId(arrayId, typedArrayIndex);

        return (resourceId == -1) ? "" : resources.getString(resourceId);
    }

    public String getTypedFormattedString(int arrayId, int typedArrayIndex, Object... args) {
        int resourceId = resolveResourceId(arrayId, typedArrayIndex);

        return (resourceId == -1) ? "" : resources.getString(resourceId, args);
    }

    public final int resolveResourceId(int arrayId, int typedArrayIndex) {
        TypedArray typedArray = resources.obtainTypedArray(arrayId);

        try {
            // An index outside 0 to length-1 throws IllegalArgumentException. The finally block
            // still recycles the array.
            if (typedArrayIndex < 0 || typedArrayIndex >= typedArray.length()) {
                throw new IllegalArgumentException("Unexpected typedArray index: "+ typedArrayIndex);
            }

            // Returns -1 when the slot exists but is not a resource reference, which both getters
            // map to "".
            return typedArray.getResourceId(typedArrayIndex, -1);
        } finally {
            typedArray.recycle();
        }
    }

}
