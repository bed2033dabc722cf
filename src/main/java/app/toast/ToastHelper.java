package app.toast;

import android.content.Context;
import android.widget.Toast;

/** Short toasts from any thread that has a Looper (the callers run on the main thread). */
public final class ToastHelper {
    private ToastHelper() {
    }

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int textId) {
        Toast.makeText(context, textId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int textId) {
        show(context, textId);
    }
}
