package app.click;

/**
 * Posted on EventBus when the playback of recorded call audio starts or stops, so the call list
 * redraws its play buttons.
 */
public class UpdateEvent {
}
