package app.ui;

import android.graphics.Bitmap;

import app.attachment.FileLogger;
import com.dornefen.ptt.PttpMediaMessage;
import com.dornefen.widget.GlideView;

/**
 * Holds the row visitor, message and view for a media load from the remote URL, and logs when the
 * image has arrived (the view shows it itself).
 */
public final class MediaLoadCallback implements GlideView.LoadCallback {
    public final MessagesViewerFragment.MessageAdapter.MessageRowVisitor owner;
    public final PttpMediaMessage message;
    public final GlideView glideView;

    public MediaLoadCallback(final MessagesViewerFragment.MessageAdapter.MessageRowVisitor owner,
                             final PttpMediaMessage message, final GlideView glideView) {
        this.owner = owner;
        this.message = message;
        this.glideView = glideView;
    }

    @Override
    public void bitmapLoaded(String model, Bitmap bitmap) {
        FileLogger.debug("MessageViewVisitor", "Media loaded: " + model + " for " + message.getCallId());
    }
}
