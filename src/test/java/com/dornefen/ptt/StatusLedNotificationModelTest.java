package com.dornefen.ptt;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * On a model whose status LED is lit through the channel of a notification (N57A). A class of
 * its own beside StatusLedModelTest: the model is read once per PttpLib, which lives once per JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StatusLedNotificationModelTest.N57A.class)
public class StatusLedNotificationModelTest {
    /** The app on that device: the model is the device's before the app starts. */
    public static class N57A extends DornefenPushToTalk {
        @Override public void onCreate() {
            ShadowBuild.setModel("N57A");
            super.onCreate();
        }
    }

    private final Session session = new Session();

    @After
    public void end() {
        session.end();
    }

    @Test
    public void theStatusPostsTheLedNotificationAndTalkingLightsItRed() throws Exception {
        new Session.Other("bob");
        session.signIn("alice", "secret");
        NotificationManager manager = session.app.getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(manager).getNotification(4587598).getSmallIcon());
        session.lib().callUser(new PttpUser("sip:bob"));
        Session.waitUntil(() -> session.lib().hasActiveCall() && session.lib().getActiveCall().getState() == 6);
        session.app.sendBroadcast(new Intent("com.android.ptt.down"));
        Session.waitUntil(() -> {
            Notification led = shadowOf(manager).getNotification(4587598);
            NotificationChannel channel = manager.getNotificationChannel(led.getChannelId());
            return channel.shouldShowLights() && channel.getLightColor() == Color.RED;
        });
    }
}
