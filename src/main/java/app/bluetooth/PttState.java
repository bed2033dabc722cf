package app.bluetooth;

public final class PttState {
    public final Callback callback;
    public boolean autoConnect;
    /**
     * pttHeld, sosHeld and pttLatched are set and cleared by CommandRunnable on the main thread.
     */
    public volatile boolean pttHeld;
	public volatile boolean sosHeld;
    public volatile boolean pttLatched;

    public PttState(
        Callback callback,
            boolean autoConnect, int defaults) {
        super();
        this.callback = callback;
        // bit 2 of the defaults mask makes autoConnect fall back to true
        this.autoConnect = (defaults & 2) != 0 ? true : autoConnect;
    }
    public interface Callback {
    }
}
