/*
 * Wraps a NotificationManagerCompat that is built once from the given context, and cancel removes
 * the posted notification with the given id.
 */
package compat;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/** Cancels the app's notifications by id. */
public final class NotificationCanceller {
    public final NotificationManagerCompat manager;

    public NotificationCanceller(Context context) {
        this.manager = NotificationManagerCompat.from(context);
    }

    public void cancel(int id) {
        manager.cancel(id);
    }
}
