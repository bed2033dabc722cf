package app.ui;

import com.dornefen.ptt.PttpMediaMessage;
import com.dornefen.widget.GlideView;

/**
 * Holds the row visitor, message and view for a media load. This class declares no behaviour of
 * its own.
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
}
