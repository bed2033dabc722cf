/*
 * Drives an LED colour and a two-line text display: the four status calls send a broadcast
 * carrying a colour name, while showMessage and dismiss call methods on a display object found by
 * reflection. Reflection failures are logged, not thrown, so a device without the display class
 * just shows nothing. Auto-download is reported as off.
 */
package app.led;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import app.attachment.FileLogger;

import kotlin.jvm.internal.Intrinsics;

public final class LedDisplayController extends PttpUpdateController {
    @Override
    public boolean isAutoDownload() {
        return false;
    }

    // Obtains the device's LED display singleton by reflection, or null when it is not available
    public final Object findLedDisplay() {
        // Nothing is cached, so each showMessage or dismiss repeats the class lookup.
        try {
            Class ledDisplayClass = Class.forName("com.siyata.pttExtensions.LedDisplay");
            // getInstance is static, so the receiver passed to invoke is ignored; if attach has
            // not run, requireContext throws and that exception is also caught below.
            return ledDisplayClass.getDeclaredMethod("getInstance", Context.class).invoke(ledDisplayClass, requireContext());
        } catch (Exception exception) {
            // Only the message text is logged; the caller receives null.
            FileLogger.error("SD7", exception.getMessage());
            return null;
        }
    }

    /**
     * Every broadcast has the same action and differs only in the colour extra: 1 none, 2 red, 3
     * green, 4 blue; any other nonzero mode sends nothing.
     */
    public final void sendLedColor(int displayMode) {
        Intent intent = new Intent();
        intent.setAction("yk.led");
        // 0 stands for a missing mode
        if (displayMode == 0) {
            // throw null raises a NullPointerException, so mode 0 never reaches the switch.
            throw null;
        }
        switch (displayMode) {
            case 4: {
                intent.putExtra("color", "blue");
                Context activity = requireContext();
                activity.sendBroadcast(intent);
                break;
            }
            case 3: {
                intent.putExtra("color", "green");
                Context activity = requireContext();
                activity.sendBroadcast(intent);
                break;
            }
            case 2: {
                intent.putExtra("color", "red");
                Context activity = requireContext();
                activity.sendBroadcast(intent);
                break;
            }
            case 1: {
                intent.putExtra("color", "none");
                Context activity = requireContext();
                activity.sendBroadcast(intent);
                break;
            }
        }
    }

    @Override
    public void showMessage(String title, String subtitle) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(subtitle, "subtitle");
        try {
            // The payload carries the package name as id, the two text lines, a false timeout flag
            // and eventallowed set to 1.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", requireContext().getPackageName());
            jsonObject.put("line1", title);
            jsonObject.put("line2", subtitle);
            jsonObject.put("timeout", false);
            jsonObject.put("eventallowed", 1);
            // stringPlus appends the JSON text, so the full payload is logged even when no display
            // is found.
            FileLogger.info("SD7", Intrinsics.stringPlus("drawMsgText() msg = ", jsonObject));
            Object ledDisplay = findLedDisplay();
            // Without a display nothing is drawn, but the message has already been logged.
            if (ledDisplay == null) {
                return;
            } else {
                // drawMsgText is looked up on the runtime class of the display object; a missing
                // method or a failure inside it ends in the catch below.
                ledDisplay.getClass().getDeclaredMethod("drawMsgText", JSONObject.class).invoke(ledDisplay, jsonObject);
            }
        } catch (Exception exception) {
            FileLogger.error("SD7", exception.getMessage());
        }
    }

    @Override
    public void dismiss() {
        try {
            Object ledDisplay = this.findLedDisplay();
            if (ledDisplay == null) return;
            else {
                // Integer.TYPE matches a primitive int parameter, so exit is called as exit(0).
                ledDisplay.getClass().getDeclaredMethod("exit", Integer.TYPE).invoke(ledDisplay, 0);
            }
        } catch (Exception exception) {
            FileLogger.error("SD7", exception.getMessage());
        }
    }

    @Override
    public void showNormal() {
        this.sendLedColor(1 /* State normal */);
    }

    @Override
    public void showWarning() {
        this.sendLedColor(2 /* State warning */);
    }

    @Override
    public void showError() {
        // Here warning lights red, error blue and alert green.
        this.sendLedColor(4 /* State error */);
    }

    @Override
    public void showAlert() {
        this.sendLedColor(3 /* State alert */);
    }
}
