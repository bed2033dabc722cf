/*
 * Shows update messages through a static SublcdDisplay that is registered with the context in
 * attach and unregistered in dismiss. Because the notifier is static, every instance registers and
 * unregisters the same object. attach must run before showMessage or dismiss, since both call
 * requireContext. Auto-download is reported as off even though the settings object says true.
 */
package app.led;

import android.content.Context;

import app.attachment.SublcdDisplay;

import kotlin.jvm.internal.Intrinsics;

public final class ToastUpdateController extends PttpUpdateController {
    /**
     * Shared by all instances of this class, so registrations from different instances act on one
     * object.
     */
    public static final SublcdDisplay notifier = new SublcdDisplay();

    public final UpdateSettings settings8 = new UpdateSettings(true, true);

    @Override
    public void attach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.attach(context);
        ToastUpdateController.notifier.register(context);
    }

    @Override
    public void dismiss() {
        ToastUpdateController.notifier.unregister(requireContext());
    }

    @Override
    public UpdateSettings getSettings() {
        return this.settings8;
    }

    @Override
    public boolean isAutoDownload() {
        return false;
    }

    @Override
    public void showMessage(String title, String subtitle) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(subtitle, "subtitle");
        ToastUpdateController.notifier.showTitle(requireContext(), title, subtitle);
    }

    @Override
    public void startUpdate(String updateFilePath) {
        requireContext();
    }
}
