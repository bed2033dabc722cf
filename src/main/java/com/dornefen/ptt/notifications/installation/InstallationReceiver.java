/*
 * Handles taps on the app update notifications, where the intent action has the form "STATE:arg".
 * The prefix is matched by name against InstallationNotifier.InstallState, falling back to
 * UNKNOWN, and the chosen constant's ordinal selects the work. Ordinal 0 replaces the DOWNLOAD
 * notification with a DOWNLOADING one and starts the native OTA download. Ordinal 2 clears the
 * INSTALL notification and installs the APK named by the argument. Ordinal 3 clears the FAILED
 * notification, and the other ordinals do nothing.
 */
package com.dornefen.ptt.notifications.installation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.pttp;
import com.tigoptt.ptt.R;

import app.click.NativeHandle;

import app.elvelia.InstallationNotifier;

import java.util.NoSuchElementException;

import app.attachment.FileLogger;

public final class InstallationReceiver extends BroadcastReceiver {
    /**
     * Log tag used for every FileLogger call in this receiver.
     */
    public final String TAG;

    public InstallationReceiver() {
        super();
        this.TAG = "InstallationReceiver";
    }

    @Override  // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        String action;
        InstallationNotifier.InstallState type;
        FileLogger.info(this.TAG, "installation onClick receiver");
        if(intent == null) {
            return;
        }
        if(context == null) {
            return;
        }
        PttpLib session = PttpLib.Companion.getInstance(context);
        InstallationNotifier installationNotifier = new InstallationNotifier(context);
        String string = intent.getAction();
        int index = 0;
        if(string == null) {
            action = null;
        }
        else {
            // Text before the first colon, for example "X" from "X:/path/app.apk", names the
            // state.
            action = string.substring(0, string.indexOf(":"));
        }
        String actionArg;
        if(string == null) {
            actionArg = null;
        }
        else {
            // Everything after the first colon is the argument; with no colon indexOf gives -1, so
            // the whole action becomes the argument.
            actionArg = string.substring(string.indexOf(":") + 1);
        }
        try {
            InstallationNotifier.InstallState[] states = InstallationNotifier.InstallState.values();
            int length = states.length;
            // Linear exact-name search; exhausting the constants throws NoSuchElementException,
            // which maps to UNKNOWN.
            do {
                if(index >= length) {
                    throw new NoSuchElementException("Array contains no element matching the predicate.");
                }
                type = states[index];
                index++;
            } while(!TextUtils.equals(type.name(), action));
        }
        catch(NoSuchElementException unused) {
            type = InstallationNotifier.InstallState.UNKNOWN;
        }
        String actionMessage = "handle installation action: " + type;
        // The cases depend on the declaration order of InstallState, so reordering its constants
        // changes which branch runs.
        switch(type.ordinal()) {
            case 0: {
                installationNotifier.cancelNotification(InstallationNotifier.InstallState.DOWNLOAD);
                String text = installationNotifier.getContext().getString(R.string.MessagesNotification_Downloading_Text);
                // The downloading notification is shown before the module check, so it appears
                // even when no native module is available.
                installationNotifier.showInstallNotification(text, "", InstallationNotifier.InstallState.DOWNLOADING, null);
                pttp module = session.getPttp();
                if(module != null) {
                    // The download only starts when the session has a native pttp module; the call
                    // takes the module's raw native handle pointer.
                    PttpModuleJNI.pttp_ota_download_update(NativeHandle.getCPtr(module.handle));
                }
                break;
            }
            case 1: {
                // Nothing to do for this action
                break;
            }
            case 2: {
                installationNotifier.cancelNotification(InstallationNotifier.InstallState.INSTALL);
                if(actionArg != null) {
                    // Hands the text after the colon to installApk; it is non-null whenever the
                    // intent action is non-null.
                    session.installApk(actionArg);
                }
                break;
            }
            case 3: {
                installationNotifier.cancelNotification(InstallationNotifier.InstallState.FAILED);
                break;
            }
            // UNKNOWN and any ordinal above 3 land here and change nothing.
            default: {
                String unknownMessage = "unknown action received: " + type;
                break;
            }
        }
    }
}
