package com.dornefen.ptt;

import static com.dornefen.ptt.UpdateCheckTest.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An offered update is downloaded into the update folder and installed through an installer session. */
@RunWith(RobolectricTestRunner.class)
public class UpdateInstallTest {
    private final Session session = new Session();

    @After
    public void end() {
        session.end();
    }

    /** Whether the package installer reported a committed session's result to the app. */
    private boolean installerReported() {
        for (Intent i : shadowOf(session.app).getBroadcastIntents()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(InstallReceiver.class.getName())) return true;
        }
        return false;
    }

    @Test
    public void theOfferedUpdateIsDownloadedAndInstalled() throws Exception {
        File server = UpdateCheckTest.provider(session);
        byte[] update = {'P', 'K', 3, 4, 42};
        Files.write(new File(server, "tigoptt-4.10.apk").toPath(), update);
        UpdateCheckTest.checkFromAbout(session);
        Session.waitUntil(() -> shown(session.app, "DOWNLOAD") != null);
        // The user taps Download: the file lands in the update folder (setting 91) and Install is offered.
        shown(session.app, "DOWNLOAD").fullScreenIntent.send();
        Session.waitUntil(() -> shown(session.app, "INSTALL") != null);
        assertNull(shown(session.app, "DOWNLOAD"));
        File downloaded = new File(session.lib().getSettings().getString(91), "tigoptt-4.10.apk");
        assertArrayEquals(update, Files.readAllBytes(downloaded.toPath()));
        assertEquals("INSTALL:" + downloaded.getAbsolutePath(),
                shadowOf(shown(session.app, "INSTALL").fullScreenIntent).getSavedIntent().getAction());

        // The user taps Install: the device controller writes the file into an installer session and
        // commits it; the installer reports its result to the app.
        shown(session.app, "INSTALL").fullScreenIntent.send();
        Session.waitUntil(() -> installerReported());
        assertNull(shown(session.app, "INSTALL"));
    }
}
