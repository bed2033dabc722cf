package app.click;

/**
 * Interface for key event handling.
 */
public interface KeyEventHandler {
    /**
     * Call-back for registering key receiver.
     *
     * @param receiver key receiver.
     */
    public void onKeyReceiver(KeyEventReceiver receiver);
}
