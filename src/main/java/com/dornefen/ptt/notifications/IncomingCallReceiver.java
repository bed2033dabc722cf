/*
 * Handles taps on incoming-call notification actions, where the intent action has the form
 * "NAME:id". The receiver looks for a call in state 4 whose id matches the part after the first
 * colon. It maps the part before the colon to an IncomingCallNotifier.CallAction constant by name,
 * using UNKNOWN when no name matches. It then hands that action and the audio manager to the
 * notifier. If no call matches, nothing is handled.
 */
package com.dornefen.ptt.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dornefen.ptt.PttpCall;
import com.dornefen.ptt.PttpLib;

import app.click.PttAudioManager;

import java.util.NoSuchElementException;

import app.call.IncomingCallNotifier;

public final class IncomingCallReceiver extends BroadcastReceiver {
    public IncomingCallReceiver() {
        super();
    }

    @Override  // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        PttpLib instance;
        String string;
        // A null intent or context ends the broadcast with no effect.
        if (intent != null && context != null) {
            instance = PttpLib.Companion.getInstance(context);
            String action = intent.getAction();
            string = null;
            int index = 0;
            String id;
            if (action == null) {
                id = null;
            } else {
                // The call id follows the first ':' of the action
                id = action.substring(action.indexOf(":") + 1);
            }
            // Only the first matching call is handled, because the loop returns right after
            // dispatching.
            for (PttpCall call : instance.getCalls()) {
                String callMessage = "call: " + call.getId();
                // TextUtils.equals also treats two nulls as equal, but id is null only when the
                // action is null.
                if (call.getState() == 4 && TextUtils.equals(call.getId(), id)) {
                    IncomingCallNotifier notifier = new IncomingCallNotifier(context, call);
                    PttAudioManager audioControl = instance.getAudioControl();
                    action = intent.getAction();
                    if (action != null) {
                        // The prefix before the first colon picks the action, so "X:17" gives the
                        // name "X" for call id "17".
                        string = action.substring(0, action.indexOf(":"));
                    }
                    IncomingCallNotifier.CallAction callAction;
                    try {
                        IncomingCallNotifier.CallAction[] actions = IncomingCallNotifier.CallAction.values();
                        int length = actions.length;
                        // This is a linear search over the enum constants by exact name(). Running
                        // past the last constant throws NoSuchElementException, which is caught
                        // below. Although index is declared outside the loop, the search runs at
                        // most once per broadcast because of the return.
                        do {
                            if (index >= length) {
                                throw new NoSuchElementException("Array contains no element matching the predicate.");
                            }
                            callAction = actions[index];
                            index++;
                        } while (!TextUtils.equals(callAction.name(), string));
                    } catch (NoSuchElementException unused) {
                        callAction = IncomingCallNotifier.CallAction.UNKNOWN;
                    }
                    notifier.handleAction(callAction, audioControl);
                    return;
                }
            }
            String notFoundMessage = "incoming call not found id:" + id;
        }
    }
}
