/*
 * Reads hardware key reports delivered through the Knox HARD_KEY_REPORT broadcast and turns two
 * key codes into PTT and SOS events. registerKnoxReceiver subscribes this instance to that action.
 * onReceive handles only explicit broadcasts and reads KEY_CODE: code 1015 posts to the PTT
 * controller, and code 1079 may post an SosEvent. The static last*KeyAction fields carry each
 * key's previous type across broadcasts, so parseKeyPressType can infer the next type when a
 * report gives none.
 */
package com.dornefen.ptt;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.Arrays;

import app.attachment.FileLogger;
import app.click.AudioRoute;
import app.click.PttPreferences;
import app.click.PttXcoverButtonReceiverBase;

import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;

public final class PttXcoverButtonReceiver extends PttXcoverButtonReceiverBase {
    public PttPreferences preferences;
    /**
     * Both fields start at 2, so the first report that lacks a type is taken as 1. They are static
     * and shared by every instance of this receiver.
     */
    public static int lastTalkKeyAction = 2;
    public static int lastSosKeyAction = 2;


    /**
     * Takes the report type from KEY_REPORT_TYPE, falling back to KEY_REPORT_TYPE_NEW when the
     * first is 0. If both are 0, it alternates from the previous value: 2 gives 1, and anything
     * else gives 2. A result of 4 is returned as 1. Example: types 0 and 4 yield 4 and then 1,
     * while types 0 and 0 with a last value of 1 yield 2.
     */
    public final int parseKeyPressType(Intent intent, int lastKeyAction) {
        int keyCode = intent.getIntExtra("com.samsung.android.knox.intent.extra.KEY_CODE", 0);
        int keyPressType = intent.getIntExtra("com.samsung.android.knox.intent.extra.KEY_REPORT_TYPE", 0);
        int keyPressTypeNew = intent.getIntExtra("com.samsung.android.knox.intent.extra.KEY_REPORT_TYPE_NEW", 0);
        FileLogger.info("PttXcoverButtonReceiver", "keyCode: " + keyCode + ", keyPressType: " + keyPressType + ", keyPressTypeNew: " + keyPressTypeNew + ", lastKeyAction: " + lastKeyAction);
        int k = keyPressType == 0 ? keyPressTypeNew : keyPressType;
        if (k == 0) {
            k = lastKeyAction == 2 ? 1 : 2;
        }
        return k == 4 ? 1 : k;
    }

    public final void registerKnoxReceiver(Context context) {
        context.registerReceiver(this, new IntentFilter("com.samsung.android.knox.intent.action.HARD_KEY_REPORT"));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (context == null || intent == null) {
            return;
        }
        Object[] args = new Object[]{Build.MODEL, intent.getAction(), intent.toString()};
        String str = "onReceive model: %s  action: %s intent: %s";
        String format = String.format(str, Arrays.copyOf(args, 3));
        Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
        FileLogger.info("PttXcoverButtonReceiver", format);
        if (intent.getComponent() != null) {
            if (Intrinsics.areEqual("com.samsung.android.knox.intent.action.HARD_KEY_REPORT", intent.getAction())) {
                int keyCode = intent.getIntExtra("com.samsung.android.knox.intent.extra.KEY_CODE", 0);
                if (keyCode == 1015) {
                    PttButtonController buttonController = AudioRoute.getController();
                    PttPreferences pttPreferences = this.preferences;
                    if (pttPreferences == null) {
                        // preferences must be set before a 1015 report arrives, or this throws.
                        Intrinsics.throwUninitializedPropertyAccessException("preferences");
                        throw null;
                    }
                    Boolean isPttSinglePress = pttPreferences.isPttSinglePress();
                    Intrinsics.checkNotNull(isPttSinglePress);
                    buttonController.singlePressMode = isPttSinglePress;
                    int talkKeyAction = parseKeyPressType(intent, lastTalkKeyAction);
                    // A value of 1 posts ControllerWrapper, and any other value posts
                    // ControllerRef.
                    if (1 == talkKeyAction) {
                        EventBus.getDefault().post(new PttButtonController.ControllerWrapper(buttonController));
                    } else {
                        EventBus.getDefault().post(new PttButtonController.ControllerRef(buttonController));
                    }
                    // Stored after posting so that the next report without a type alternates from
                    // this one.
                    lastTalkKeyAction = talkKeyAction;
                } else if (keyCode == 1079) {
                    int sosKeyAction = parseKeyPressType(intent, lastSosKeyAction);
                    if (1 == sosKeyAction) {
                        EventBus.getDefault().post(new PttSosButtonReceiver.SosEvent());
                    }
                    lastSosKeyAction = sosKeyAction;
                }
            }
        }
    }
}
