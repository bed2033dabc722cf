package app.click;

/**
 * EventBus event: the call list should redraw its rows (CallListFragment subscribes).
 */
public final class RefreshCallListEvent {
}
