package com.dornefen.ptt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;

import app.ui.AboutFragment;
import app.ui.LoginFragment;

import com.tigoptt.ptt.R;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The update check offers what the provider's update server holds above the app's version. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private final Session session = new Session();

    @After
    public void end() {
        session.end();
    }

    /**
     * A device with storage, app version 4.2.0, at the login screen; the provider's update server
     * (checks on: setting 87; the folder of updates it holds: setting 90) holds 4.1.9 and 4.2.0.
     */
    static File provider(Session session) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        session.app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        shadowOf(session.app.getPackageManager()).getInternalMutablePackageInfo(session.app.getPackageName()).versionName = "4.2.0";
        session.loginScreen();
        File server = Files.createTempDirectory("updates").toFile();
        session.lib().getSettings().setBool(87, true);
        session.lib().getSettings().setString(90, server.getAbsolutePath());
        Files.write(new File(server, "tigoptt-4.1.9.apk").toPath(), new byte[] {1});
        Files.write(new File(server, "tigoptt-4.2.0.apk").toPath(), new byte[] {2});
        return server;
    }

    /** The About screen, opened by a tap on the login screen's logo (it checks for updates), and closed. */
    static void checkFromAbout(Session session) throws Exception {
        LoginFragment login = (LoginFragment) session.activity.mCurrentFragment;
        login.getView().findViewById(R.id.main_logo).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(session.activity.mCurrentFragment instanceof AboutFragment);
        session.activity.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Session.settle();
    }

    /** The install notification of a state ("DOWNLOAD", "INSTALL", "FAILED"), found by its action. */
    static Notification shown(Context app, String state) {
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            String action = n.fullScreenIntent == null ? null : shadowOf(n.fullScreenIntent).getSavedIntent().getAction();
            if (action != null && action.startsWith(state + ":")) return n;
        }
        return null;
    }

    @Test
    public void anUpdateIsOfferedOnlyWhenTheServerHoldsANewerOne() throws Exception {
        File server = provider(session);
        checkFromAbout(session);
        assertNull(shown(session.app, "DOWNLOAD"));

        Files.write(new File(server, "tigoptt-4.10.apk").toPath(), new byte[] {3});
        checkFromAbout(session);
        Session.waitUntil(() -> shown(session.app, "DOWNLOAD") != null);

        // Checking again offers the same update in the same notification, which a tap on Download clears.
        checkFromAbout(session);
        assertEquals(1, shadowOf(session.app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .filter(n -> n.fullScreenIntent != null && shadowOf(n.fullScreenIntent).getSavedIntent().getAction().startsWith("DOWNLOAD:")).count());
        shown(session.app, "DOWNLOAD").fullScreenIntent.send();
        Session.waitUntil(() -> shown(session.app, "INSTALL") != null);
        assertNull(shown(session.app, "DOWNLOAD"));
    }
}
