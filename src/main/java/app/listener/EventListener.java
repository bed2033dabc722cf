/*
 * Callback contract for code that receives an Event through onEvent.
 */
package app.listener;

import app.event.Event;

public interface EventListener {
    void onEvent(Event event);
}
