/*
 * Turns a hardware key into push-to-talk input while the app is in the background by keeping an
 * active MediaSessionCompat. configureMediaSession builds the session. It attaches a
 * MediaButtonCallback when a wired headset with a microphone is in use, and a VolumeKeyCallback
 * when the talk key is volume up or down. Those callbacks read buttonMode, mediaActive and
 * listener back from this object. The headset receiver releases the old session before rebuilding
 * on each plug or unplug. None of the session or receiver work runs below API 21.
 */
package app.attachment;

import kotlin.jvm.internal.Intrinsics;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import app.bluetooth.PttState;

import com.dornefen.ptt.DornefenPushToTalk;

public final class BackgroundMediaButton {
    public final Context context;
    /**
     * Mode 3 means no volume key is used; isVolumeButtonEnabled sets 1 for volume up and 2 for
     * volume down, and VolumeKeyCallback maps those to adjustment directions.
     */
    public int buttonMode = 3;
    public final PttState.Callback listener;
    /**
     * True while a volume-key press holds the floor; VolumeKeyCallback compares the new value
     * against the old one so each press requests and releases once.
     */
    public boolean mediaActive;
    public MediaSessionCompat mediaSession;
    public final String tag = "BackgroundMediaButton";

    /**
     * z is true when a wired headset with a microphone is plugged in. With neither that nor a
     * volume talk key no session is created, so mediaSession keeps its previous value, which is
     * null after releaseMediaSession.
     */
    public final void configureMediaSession(boolean z) {
        MediaButtonCallback callback;
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        if (isVolumeButtonEnabled() || z) {
            MediaSessionCompat mediaSessionCompat = new MediaSessionCompat(this.context, this.tag);
            this.mediaSession = mediaSessionCompat;
            // Flag value 3 combines the library's media-button and transport-control handling
            // flags.
            mediaSessionCompat.setFlags(3);
            // State 3 is the library's playing state; position 1 and speed 2.0 are stamped with
            // the current elapsed realtime.
            PlaybackStateCompat build = new PlaybackStateCompat.Builder().setState(3, 1L, 2.0f, SystemClock.elapsedRealtime()).build();
            MediaSessionCompat mediaSessionCompat2 = this.mediaSession;
            if (mediaSessionCompat2 != null) {
                mediaSessionCompat2.setPlaybackState(build);
            }
            if (z) {
                FileLogger.info(this.tag, "configure wired button");
                callback = new MediaButtonCallback(this);
                MediaSessionCompat mediaSessionCompat3 = this.mediaSession;
                if (mediaSessionCompat3 != null) {
                    mediaSessionCompat3.setCallback(callback);
                }
            }
            // Calling isVolumeButtonEnabled again also refreshes buttonMode before
            // VolumeKeyCallback reads it.
            if (isVolumeButtonEnabled()) {
                FileLogger.info(this.tag, "configure volume button");
                VolumeKeyCallback volumeCallback = new VolumeKeyCallback(this);
                MediaSessionCompat mediaSessionCompat4 = this.mediaSession;
                if (mediaSessionCompat4 != null) {
                    // Volume key presses go to the VolumeProviderCompat instead of changing the
                    // device stream volume.
                    mediaSessionCompat4.setPlaybackToRemote(volumeCallback);
                }
            }
            MediaSessionCompat mediaSessionCompat5 = this.mediaSession;
            if (mediaSessionCompat5 != null) {
                // Activation comes last, after the state, button callback and volume handling are
                // in place.
                mediaSessionCompat5.setActive(true);
            }
        }
    }

    /**
     * Maps the talk key code to buttonMode and stores it as a side effect: 24 gives 1, 25 gives 2,
     * and any other code gives 3 and returns false. Every call overwrites buttonMode.
     */
    public final boolean isVolumeButtonEnabled() {
        int mode;
        // 24 and 25 are the volume up and volume down key codes
        int keyCode = DornefenPushToTalk.instance.licenseChecker.getPttButtonKeyCode();
        if (keyCode != 24) {
            if (keyCode != 25) {
                mode = 3;
            } else {
                mode = 2;
            }
        } else {
            mode = 1;
        }
        this.buttonMode = mode;
        if (this.buttonMode != 3) {
            return true;
        }
        return false;
    }

    public final void releaseMediaSession() {
        // Resetting buttonMode and mediaActive lets the next configureMediaSession start with no
        // key held; releasing here does not call releaseFloor.
        this.buttonMode = 3;
        MediaSessionCompat mediaSessionCompat = this.mediaSession;
        if (mediaSessionCompat != null) {
            mediaSessionCompat.release();
        }
        this.mediaSession = null;
        this.mediaActive = false;
    }

    public BackgroundMediaButton(PttState.Callback listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    public final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(intent, "intent");
            // State 0 is unplugged and 1 plugged; microphone 1 means the headset has a mic. A plug
            // without a mic, or a missing state (-1), leaves the session as it is.
            if (Intrinsics.areEqual("android.intent.action.HEADSET_PLUG", intent.getAction())) {
                int intExtra3 = intent.getIntExtra("state", -1);
                String stringExtra = intent.getStringExtra("name");
                int intExtra = intent.getIntExtra("microphone", -1);
                StringBuilder message = new StringBuilder();
                message.append("wired event. state: ");
                message.append(intExtra3);
                message.append(", name: ");
                message.append(stringExtra);
                message.append(", microphone: ");
                message.append(intExtra);
                FileLogger.info(BackgroundMediaButton.this.tag, message.toString());
                // On unplug the session is rebuilt for the volume key only, which creates nothing
                // if no volume talk key is set.
                if (intExtra3 == 0) {
                    BackgroundMediaButton.this.releaseMediaSession();
                    BackgroundMediaButton.this.configureMediaSession(false);
                } else if (intExtra3 == 1 && intExtra == 1) {
                    BackgroundMediaButton.this.releaseMediaSession();
                    BackgroundMediaButton.this.configureMediaSession(true);
                }
            }
        }
    };

    public final void unregisterHeadsetReceiver() {
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which is ignored so repeated calls are harmless.
                this.context.unregisterReceiver(this.headsetReceiver);
            } catch (IllegalArgumentException unused) {
            }
        }
    }

    public final void registerHeadsetReceiver() {
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                // Pair with unregisterHeadsetReceiver on the same context.
                this.context.registerReceiver(this.headsetReceiver, new IntentFilter("android.intent.action.HEADSET_PLUG"));
            } catch (IllegalArgumentException unused) {
            }
        }
    }
}
