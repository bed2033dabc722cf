/*
 * Combines the PTT controller with LED broadcasts: the four status calls send the same on and off
 * actions as IntentLedController. configure writes false to two library options and sets a
 * presence expiry of 30 for status publishing. attach also reads the application info for its own
 * package, so a lookup failure is thrown out of attach. startUpdate only checks that a context is
 * attached.
 */
package app.led;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpSettings;
import com.dornefen.ptt.pttp;

import app.click.NativeHandle;

import kotlin.jvm.internal.Intrinsics;

public final class StatusLedController extends PttpUpdateController {
    public final UpdateController.UpdateSettings settings5 = new UpdateController.UpdateSettings(true, true);

    @Override
    public UpdateController.UpdateSettings getSettings() {
        return this.settings5;
    }

    @Override
    public void attach(Context context) {
        try {
            Intrinsics.checkNotNullParameter(context, "context");
            super.attach(context);
            String packageName = context.getApplicationContext().getPackageName();
            // getApplicationInfo declares the checked NameNotFoundException; the catch below
            // passes it on through rethrow, so attach needs no throws clause.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, 0);
            Intrinsics.checkNotNullExpressionValue(ai, "context.packageManager.g…ationInfo(packageName, 0)");
        } catch (Throwable thrown) {
            // rethrow never returns normally; the throw statement only lets the catch block end
            // abruptly for flow analysis.
            throw rethrow(thrown);
        }
    }

    @Override
    public void configure(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        PttpSettings settings = PttpLib.Companion.getInstance(context).getSettings();
        if (settings != null) {
            PttpModuleJNI.PttpSettings_setBool(settings.swigCPtr,
                    settings, 93, false);
        }
        if (settings != null) {
            PttpModuleJNI.PttpSettings_setBool(settings.swigCPtr,
                    settings, 71, false);
        }
        // A second getInstance call fetches the pttp object; a null pttp skips the expiry call
        // whether or not the settings were null.
        pttp pttp = PttpLib.Companion.getInstance(context).getPttp();
        if (pttp != null) {
            PttpModuleJNI.pttp_presence_set_expire_for_publish_status(NativeHandle.getCPtr(pttp.handle), 30);
        }
    }

    @Override
    public void startUpdate(String updateFilePath) {
        requireContext();
    }

    @Override
    public void showNormal() {
        setStatusLed(1);
    }

    @Override
    public void showWarning() {
        setStatusLed(1);
    }

    @Override
    public void showError() {
        setStatusLed(3);
    }

    @Override
    public void showAlert() {
        setStatusLed(2);
    }

    /**
     * Mode 3 turns green on, 2 turns red on, and 1 sends green off and then red off from one
     * Intent whose action changes between sends; a nonzero mode other than 1 to 3 sends nothing.
     */
    public final void setStatusLed(int displayMode) {
        Intent i = new Intent();
        // 0 stands for a missing mode
        if (displayMode == 0) {
            // throw null raises a NullPointerException, so mode 0 never reaches the switch.
            throw null;
        }
        switch (displayMode) {
            case 3:
                i.setAction("com.dfl.greenled.on");
                this.requireContext().sendBroadcast(i);
                break;
            case 2:
                i.setAction("com.dfl.redled.on");
                this.requireContext().sendBroadcast(i);
                return;
            case 1:
                i.setAction("com.dfl.greenled.off");
                this.requireContext().sendBroadcast(i);
                i.setAction("com.dfl.redled.off");
                this.requireContext().sendBroadcast(i);
                break;
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so a checked throwable passes
        // through undeclared; the cast is unchecked and erased, so the original object is thrown
        // unchanged.
        throw (T) thrown;
    }
}
