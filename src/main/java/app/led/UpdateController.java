/*
 * Base update controller that holds the attached context and gives empty defaults for status,
 * message and dismiss calls. attach stores the context that requireContext and subclasses rely on,
 * and requireContext throws until attach has run. startUpdate runs ApkInstallTask on a new thread
 * from API 21 on, and otherwise only checks the context.
 */
package app.led;

import android.content.Context;
import android.os.Build;

import kotlin.jvm.internal.Intrinsics;

public class UpdateController {

    /**
     * Both flags false; subclasses return their own settings field from getSettings instead of
     * changing this one.
     */
    public final UpdateSettings settings = new UpdateSettings(false, false);
    /**
     * Set only by attach and null until then.
     */
    public Context mContext;

    public final Context requireContext() {
        Context context = mContext;
        if (context != null)
            return context;
        else {
            // Throws an UninitializedPropertyAccessException naming mContext.
            Intrinsics.throwUninitializedPropertyAccessException("mContext");
            // If it returns, throw null raises a NullPointerException, so this branch never
            // returns.
            throw null;
        }
    }

    public void attach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        mContext = context;
    }

    /**
     * The default only checks for null; PTT subclasses override it to change library settings.
     */
    public void configure(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public void dismiss() {
    }

    public UpdateSettings getSettings() {
        return this.settings;
    }

    public boolean isAutoDownload() {
        return false;
    }

    public boolean isAutoInstall() {
        return false;
    }

    public void showAlert() {
    }

    public void showError() {
    }

    public void showMessage(String title, String subtitle) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(subtitle, "subtitle");
    }

    public void showNormal() {
    }

    public void showWarning() {
    }

    public void startUpdate(String updateFilePath) {
        if (Build.VERSION.SDK_INT >= 21) {
            // The task receives this controller and the path; the thread is not kept, so nothing
            // here waits for it.
            new Thread(new ApkInstallTask(this, updateFilePath)).start();
            return;
        }
        // Below API 21 no install runs; requireContext throws only if attach was skipped.
        requireContext();
    }

    /**
     * Mutable pair of flags; toString gives, for example, OTAUpdateSettings { isAutoDownload:
     * true, isAutoInstall: false }.
     */
    public static final class UpdateSettings {
        public boolean autoDownload;
        public boolean autoInstall;

        public UpdateSettings(boolean autoDownload, boolean autoInstall) {
            this.autoDownload = autoDownload;
            this.autoInstall = autoInstall;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("OTAUpdateSettings { isAutoDownload: ");
            builder.append(this.autoDownload);
            builder.append(", isAutoInstall: ");
            builder.append(this.autoInstall);
            builder.append(" }");
            return builder.toString();
        }
    }
}
