/*
 * Extends LedNotifier to write false to two PTT library boolean options on configure and to report
 * auto-install as on. The settings come from the library instance for the given context; when that
 * instance returns no settings object, configure changes nothing.
 */
package app.led;

import android.content.Context;

import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpSettings;

import kotlin.jvm.internal.Intrinsics;

public final class PttpAutoUpdateController extends LedNotifier {
    public final boolean autoInstallEnabled;

    public PttpAutoUpdateController() {
        // Set once to true, so isAutoInstall returns true for every instance.
        autoInstallEnabled = true;
    }

    @Override
    public void attach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.attach(context);
    }

    @Override
    public void configure(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        PttpSettings settings = PttpLib.Companion.getInstance(context).getSettings();
        if (settings != null) {
            // The native setter receives both the wrapper's pointer and the wrapper object itself,
            // and writes false to option 93 here and option 71 below.
            PttpModuleJNI.PttpSettings_setBool(settings.swigCPtr,
                    settings, 93, false);
        }
        // The same null check guards the second write, so both writes happen or neither does.
        if (settings != null) {
            PttpModuleJNI.PttpSettings_setBool(settings.swigCPtr,
                    settings, 71, false);
        }
    }

    @Override
    public boolean isAutoInstall() {
        return autoInstallEnabled;
    }
}
