/*
 * Base for the PTT-backed controllers: reports auto-download and auto-install as on and, on
 * configure, writes false to two boolean options in the PTT library settings for the context. The
 * static helper does that work and can also be called without an instance; it does nothing when
 * the library returns no settings object.
 */
package app.led;

import android.content.Context;

import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpSettings;

import kotlin.jvm.internal.Intrinsics;

public class PttpUpdateController extends UpdateController {
    public final boolean autoDownloadEnabled;
    public final boolean autoInstallEnabled;

    /**
     * Subclasses such as SilentUpdateController override isAutoDownload to return false rather
     * than change these fields.
     */
    public PttpUpdateController() {
        autoInstallEnabled = true;
        autoDownloadEnabled = true;
    }

    public final static void disablePttpOptions(Context context) {
        // The library instance is fetched for the given context on each call; a null settings
        // object skips both writes.
        PttpSettings settings = PttpLib.Companion.getInstance(context).getSettings();
        if (settings != null) {
            PttpModuleJNI.PttpSettings_setBool(settings.swigCPtr,
                    settings, 93, false);
        }
        if (settings != null) {
            PttpModuleJNI.PttpSettings_setBool(settings.swigCPtr,
                    settings, 71, false);
        }
    }

    @Override
    public boolean isAutoDownload() {
        return autoDownloadEnabled;
    }

    @Override
    public void attach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The base attach stores the context that requireContext later returns.
        super.attach(context);
    }

    @Override
    public void configure(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        disablePttpOptions(context);
    }

    @Override
    public boolean isAutoInstall() {
        return autoInstallEnabled;
    }
}
