/*
 * Process-wide atomic counter for message notification ids, handing out 1, 2, 3 and so on.
 */
package app.call;

import java.util.concurrent.atomic.AtomicInteger;

public class NotificationIds {
    public static final AtomicInteger notificationIdCounter = new AtomicInteger(0);
}
