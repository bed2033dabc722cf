package app.led;

import android.content.Context;

import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpSettings;

import vb.s_2;

/**
 * Auto install always reads true.
 */
public final class PttpAutoUpdateController extends LedNotifier {
    public final boolean autoInstallEnabled;

    public PttpAutoUpdateController() {
        autoInstallEnabled = true;
    }

    @Override
    public void attach(Context context) {
        s_2.i(context, "context");
        super.attach(context);
    }

    @Override
    public void configure(Context context) {
        // Turns off the same options 93 and 71 as PttpUpdateController.disablePttpOptions, without
        // calling super.configure.
        s_2.i(context, "context");
        PttpSettings settings = PttpLib.Companion.getInstance(context).getSettings();
        if (settings != null) {
            PttpModuleJNI.PttpSettings_setBool(settings.cPtr,
                    settings, 93, false);
        }
        if (settings != null) {
            PttpModuleJNI.PttpSettings_setBool(settings.cPtr,
                    settings, 71, false);
        }
    }

    @Override
    public boolean isAutoInstall() {
        return autoInstallEnabled;
    }
}
