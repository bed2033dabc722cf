/*
 * Single-method callback that receives a MessagesViewerFragment through onPlayerStateChanged.
 */
package app.ui;

public interface PlayerStateListener {

    void onPlayerStateChanged(MessagesViewerFragment f);
}
