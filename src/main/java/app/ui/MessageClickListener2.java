/*
 * One click handler for two kinds of message row, chosen by the kind passed at construction. Kind
 * 0 treats the target as the message adapter and resends the message through the library's instant
 * messaging object. Any other kind treats the target as a row visitor: it opens the message's
 * media file in a viewer activity, or drops the row's media when the file no longer exists.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.attachment.FileLogger;
import com.dornefen.ptt.PttpIm;
import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.PttpMediaMessage;
import com.dornefen.ptt.PttpMessage;
import com.dornefen.ptt.PttpModuleJNI;

import java.io.File;

public final class MessageClickListener2 implements View.OnClickListener {
    /**
     * 0 means resend, and every other value means media viewing. The casts in onClick rely on
     * target and message matching the kind.
     */
    public final int kind;
    public final Object target;
    public final Object message;

    public MessageClickListener2(Object obj, PttpMessage pttpMessage, int i) {
        this.kind = i;
        this.target = obj;
        this.message = pttpMessage;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                final MessagesViewerFragment.MessageAdapter messageAdapter = (MessagesViewerFragment.MessageAdapter) this.target;
                final PttpMessage pttpMessage = (PttpMessage) this.message;
                PttpIm im = PttpLib.Companion.getInstance(messageAdapter.fragment.getAppContext()).getIm();
                // With no IM object, the resend is skipped without logging.
                if (im != null) {
                    FileLogger.info("MessageViewRowAdapter", "Resending message to peer \"" + pttpMessage.getSender().getName() + "\"");
                    PttpModuleJNI.PttpIm_send(im.cPtr, im, PttpMessage.getCPtr(pttpMessage), pttpMessage);
                    return;
                }
                return;
            default:
                MessagesViewerFragment.MessageAdapter.MessageRowVisitor messageRowVisitor = (MessagesViewerFragment.MessageAdapter.MessageRowVisitor) this.target;
                PttpMediaMessage pttpMediaMessage = (PttpMediaMessage) this.message;
                Intent intent = new Intent("android.intent.action.VIEW");
                // A missing file is not opened; the visitor removes that media from the row
                // instead.
                if (!new File(pttpMediaMessage.getFilePath()).exists()) {
                    messageRowVisitor.removeMissingMedia(pttpMediaMessage);
                } else {
                    FileLogger.debug("MessageViewVisitor", "Show full screen: " + Uri.parse(pttpMediaMessage.getFilePath()));
                    File file = new File(pttpMediaMessage.getFilePath());
                    // From API 24, a file URI cannot be handed to another app, so a FileProvider
                    // content URI is built. Older versions get the plain file URI. The message's
                    // own MIME type is used.
                    intent.setDataAndType(Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(messageRowVisitor.adapter.fragment.getAppContext(), "com.tigoptt.ptt.fileprovider", file) : Uri.fromFile(file), pttpMediaMessage.getMimeType());
                    // grant read permission on the content URI
                    intent.addFlags(1);
                    Fragment fragment = messageRowVisitor.adapter.fragment;
                    fragment.startActivity(intent);
                }
                return;
        }
    }
}
