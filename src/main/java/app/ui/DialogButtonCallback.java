/*
 * Serves as the button callback for two different dialogs, with type deciding how owner and
 * payload are cast. For type 0, owner is a message adapter and payload a message: the message's
 * conversation is deleted through the native IM handle and the list is reloaded. Any other type
 * treats owner as the permissions manager and payload as a callback. It records PrivacyPolicy as 1
 * and closes the dialog. The pressed action is never read.
 */
package app.ui;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dornefen.ptt.PttpIm;
import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.PttpMessage;
import com.dornefen.ptt.PttpModuleJNI;
import app.attachment.DismissListener;
import app.attachment.PermissionsManager;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class DialogButtonCallback implements MaterialDialog.SingleButtonCallback {
    public final int type;
    public final Object owner;
    public final Object payload;

    public DialogButtonCallback(final Object owner, final Object payload, final int type) {
        this.type = type;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void onClick(final MaterialDialog dialog, final DialogAction action) {
        switch (type) {
            case 0:{
                final MessagesFragment.MessageAdapter messageAdapter = (MessagesFragment.MessageAdapter) owner;
                final PttpMessage message = (PttpMessage) this.payload;
                final PttpIm im = PttpLib.Companion.getInstance(messageAdapter.fragment.getAppContext()).getIm();
                // When there is no IM instance the delete is skipped, but the messages are still
                // reloaded.
                if (im != null) {
                    PttpModuleJNI.PttpIm_deleteConversation(im.cPtr, im, PttpMessage.getCPtr(message), message);
                }
                messageAdapter.fragment.reloadMessages();
                return;
            }
            default:{
                final PermissionsManager permissionsManager = (PermissionsManager) owner;
                final Function0<Unit> callback = (Function0<Unit>) payload;
                // The dismiss listener is set before dismiss(), so it is already attached when the
                // dialog closes.
                dialog.setOnDismissListener(new DismissListener(callback));
                permissionsManager.setDialogShowing(false);
                permissionsManager.getSettingsStore().editor.putInt("PrivacyPolicy", 1).apply();
                dialog.dismiss();
            }
        }
    }
}
