/*
 * When the row is tapped, starts a native fetch of a media message's content into the app's videos
 * directory.
 */
package app.ui;

import android.view.View;

import app.attachment.PttFiles;
import com.dornefen.ptt.PttpIm;
import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.PttpMediaMessage;
import com.dornefen.ptt.PttpModuleJNI;

public final class MediaFetchClickListener implements View.OnClickListener
{
    public final MessagesViewerFragment.MessageAdapter.MessageRowVisitor parent;
    public final PttpMediaMessage message;
    
    @Override
    public final void onClick(final View view) {
        final MessagesViewerFragment.MessageAdapter.MessageRowVisitor parent = this.parent;
        final PttpMediaMessage message = this.message;
        // The client instance is looked up again on every click, and when it has no messaging
        // object nothing is fetched.
        final PttpIm im = PttpLib.Companion.getInstance(parent.getAdapter().getFragment().getAppContext()).getIm();
        if (im != null) {
            final String path = PttFiles.getVideosDirPath(parent.getAdapter().getContext());
            // A null message is passed as native pointer 0, together with the null wrapper.
            PttpModuleJNI.PttpIm_fetchMedia(im.cPtr, im, (message == null) ? 0L : message.cPtr, message, path);
        }
    }
    
    public MediaFetchClickListener(final MessagesViewerFragment.MessageAdapter.MessageRowVisitor parent, final PttpMediaMessage message) {
        this.parent = parent;
        this.message = message;
    }
}
