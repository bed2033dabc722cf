// Stand-in for the vendor sub-LCD service class android.os.SublcdManager (the "sublcd" system
// service of devices with a small second display), which is neither in the Android platform nor
// served by a registry. Only the members the app calls. It keeps nothing on a screen: it logs each
// call and tracks whether the caller is registered.
package android.os;

import android.content.Context;
import android.util.Log;

public class SublcdManager {
    private static final String TAG = "SublcdManager";
    private boolean registered;
    private boolean statusHidden;

    public void registerEvent(Context context) {
        registered = true;
        Log.d(TAG, "registerEvent");
    }

    public void unregisterEvent(Context context) {
        registered = false;
        Log.d(TAG, "unregisterEvent");
    }

    public void hideStatus(Context context, boolean hide) {
        statusHidden = hide;
        Log.d(TAG, "hideStatus " + hide);
    }

    public void clearArea(Context context, int x, int y, int width, int height, boolean refresh) {
        Log.d(TAG, "clearArea " + x + "," + y + " " + width + "x" + height + (registered ? "" : " (not registered)"));
    }

    public void drawText(Context context, int x, int y, int width, int height, int textSize, String text,
                         int color, int align, int style) {
        Log.d(TAG, "drawText " + x + "," + y + " " + width + "x" + height + " size " + textSize + ": " + text
                + (registered ? "" : " (not registered)"));
    }
}
