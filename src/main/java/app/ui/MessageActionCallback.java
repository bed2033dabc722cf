/*
 * Single callback type serving two screens, picked by which method is called; owner and service
 * are stored as Object and cast on use. onClick expects a LogListFragment owner and a PttLogEntry
 * service. It deletes that entry's row from the ptt_log table of the call tracker database, then
 * reloads the list. sendMedia expects a MessagesViewerFragment owner and the library as service.
 * Calling a method with the other pairing fails with a ClassCastException.
 */
package app.ui;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dornefen.ptt.PttpGroup;
import com.dornefen.ptt.PttpIm;
import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.PttpMediaMessage;
import com.dornefen.ptt.PttpMessage;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpUser;

import app.attachment.AttachmentController;
import app.attachment.FileLogger;
import app.click.PttLogEntry;

/**
 * Callback acting on its owning fragment: removes a log entry when the dialog
 * button is pressed, or sends a media message to the current chat.
 */
public final class MessageActionCallback
        implements MaterialDialog.SingleButtonCallback, AttachmentController.ResultSink {
    /**
     * Cast to LogListFragment in onClick and to MessagesViewerFragment in sendMedia.
     */
    public final Object owner;
    /**
     * Cast to PttLogEntry in onClick and to PttpLib in sendMedia.
     */
    public final Object service;

    public MessageActionCallback(final PTTFragment owner, final Object service) {
        this.owner = owner;
        this.service = service;
    }

    @Override
    public void onClick(final MaterialDialog materialDialog, final DialogAction dialogAction) {
        LogListFragment fragment = (LogListFragment) owner;
        PttLogEntry entry = (PttLogEntry) service;
        SQLiteOpenHelper helper = PttpLib.Companion.getInstance(fragment.getAppContext()).getCallTracker();
        // Without a call tracker nothing is deleted and the list is not reloaded.
        if (helper != null) {
            int id = entry.id;
            // Locking on the helper serializes this delete with any other code that synchronizes
            // on the same helper object.
            synchronized (helper) {
                SQLiteDatabase database = null;
                try {
                    FileLogger.debug("LogDatabase", "removeMessage: " + id);
                    database = helper.getWritableDatabase();
                    // The row is matched on its ID column; an id with no row deletes nothing and
                    // the list is still reloaded.
                    database.delete("ptt_log", "ID = " + id, null);
                } catch (Exception e) {
                    // Failures are logged and swallowed, so the reload below runs either way.
                    FileLogger.log(6, "LogDatabase", "removeMessage(" + id + "):e: ", e);
                } finally {
                    // The database is closed after every attempt, failed ones included, and an
                    // error from close is ignored.
                    if (database != null) {
                        try {
                            database.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
            fragment.loadLogs();
        }
    }

    @Override
    public void sendMedia(final String path, final String contentId,
                          final String name, final String mimeType) {
        MessagesViewerFragment fragment = (MessagesViewerFragment) owner;
        PttpLib lib = (PttpLib) service;
        PttpIm im = lib.getIm();
        // Without an IM session nothing is sent. Group chats address the group URI, others the
        // peer URI.
        if (im != null) {
            if (fragment.peerType == MessagesViewerFragment.PeerType.GROUP) {
                PttpGroup group = new PttpGroup(fragment.groupUri);
                FileLogger.info("MessagesViewerFragment",
                        "Sending media message to group \"" + fragment.groupName + "\"");
                // The group form of the constructor takes the group's pointer; the peer branch
                // below builds a user from remoteUri and passes the same file fields.
                PttpMediaMessage message = new PttpMediaMessage(PttpModuleJNI.new_PttpMediaMessage__SWIG_3(
                        PttpGroup.getGroupPtr(group), group, path, contentId, name, mimeType), true);
                PttpModuleJNI.PttpIm_send(im.cPtr, im, PttpMessage.getCPtr(message), message);
            } else {
                PttpUser user = new PttpUser(PttpModuleJNI.new_PttpUser__SWIG_2(fragment.remoteUri), true);
                FileLogger.info("MessagesViewerFragment",
                        "Sending media message to peer \"" + fragment.remoteUri + "\"");
                PttpMediaMessage message = new PttpMediaMessage(PttpModuleJNI.new_PttpMediaMessage__SWIG_0(
                        PttpUser.getCPtr(user), user, path, contentId, name, mimeType), true);
                PttpModuleJNI.PttpIm_send(im.cPtr, im, PttpMessage.getCPtr(message), message);
            }
        }
    }
}
