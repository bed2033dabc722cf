/*
 * Receives media button intents for the session built by BackgroundMediaButton and hands each key
 * event to the service timers, logging under the owner's tag when the timers consume it.
 */
package app.attachment;

import kotlin.jvm.internal.Intrinsics;
import android.content.Intent;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import com.dornefen.ptt.PTTService;

public final class MediaButtonCallback extends MediaSessionCompat.Callback {
    public final BackgroundMediaButton owner;

    public MediaButtonCallback(BackgroundMediaButton bh) {
        this.owner = bh;
    }

    @Override
    public boolean onMediaButtonEvent(Intent intent) {
        KeyEvent keyEvent;
        Intrinsics.checkNotNullParameter(intent, "mediaButtonIntent");
        // Intents without a key event extra skip the timers.
        if (!(intent == null || (keyEvent = (KeyEvent) intent.getParcelableExtra("android.intent.extra.KEY_EVENT")) == null)) {
            BackgroundMediaButton bh = this.owner;
            PTTService service = PTTService.instance;
            Intrinsics.checkNotNullExpressionValue(service, "getService()");
            if (service.timers.consumeKeyEvent(keyEvent)) {
                StringBuilder message = new StringBuilder();
                message.append("onKeyDown: Consumed floor key event: code=");
                message.append(keyEvent.getKeyCode());
                FileLogger.verbose(bh.tag, message.toString());
            }
        }
        // The base handling runs whether or not the timers consumed the event, and its result is
        // returned.
        return super.onMediaButtonEvent(intent);
    }
}
