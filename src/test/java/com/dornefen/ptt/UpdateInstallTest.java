package com.dornefen.ptt;

import static com.dornefen.ptt.UpdateCheckTest.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J62: an offered update is downloaded into the update folder and installed through an installer session. */
@RunWith(RobolectricTestRunner.class)
public class UpdateInstallTest {
    private final Session session = new Session();

    @After
    public void end() {
        session.end();
    }

    @Test
    public void theOfferedUpdateIsDownloadedAndInstalled() throws Exception {
        File server = UpdateCheckTest.provider(session);
        byte[] update = {'P', 'K', 3, 4, 42};
        Files.write(new File(server, "tigoptt-4.10.apk").toPath(), update);
        UpdateCheckTest.checkFromAbout(session);
        Session.waitUntil(() -> shown(session.app, "DOWNLOAD") != null);
        List<Integer> installed = new CopyOnWriteArrayList<>();
        session.app.getPackageManager().getPackageInstaller().registerSessionCallback(new PackageInstaller.SessionCallback() {
            @Override public void onCreated(int id) { }
            @Override public void onBadgingChanged(int id) { }
            @Override public void onActiveChanged(int id, boolean active) { }
            @Override public void onProgressChanged(int id, float progress) { }
            @Override public void onFinished(int id, boolean success) { if (success) installed.add(id); }
        }, new Handler(Looper.getMainLooper()));

        // The user taps Download: the file lands in the update folder (setting 91) and Install is offered.
        shown(session.app, "DOWNLOAD").fullScreenIntent.send();
        Session.waitUntil(() -> shown(session.app, "INSTALL") != null);
        assertNull(shown(session.app, "DOWNLOAD"));
        File downloaded = new File(session.lib().getSettings().getString(91), "tigoptt-4.10.apk");
        assertArrayEquals(update, Files.readAllBytes(downloaded.toPath()));
        assertEquals("INSTALL:" + downloaded.getAbsolutePath(),
                shadowOf(shown(session.app, "INSTALL").fullScreenIntent).getSavedIntent().getAction());

        // The user taps Install: the device controller writes the file into an installer session and commits it.
        shown(session.app, "INSTALL").fullScreenIntent.send();
        Session.waitUntil(() -> !installed.isEmpty());
        assertNull(shown(session.app, "INSTALL"));
        boolean told = false;
        for (Intent i : shadowOf(session.app).getBroadcastIntents()) {
            told |= i.getComponent() != null && i.getComponent().getClassName().equals(InstallReceiver.class.getName());
        }
        assertEquals(true, told);
    }
}
