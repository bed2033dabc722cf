/*
 * Signs in, puts an older report metadata file in the app's files directory, opens the report
 * screen from the drawer and taps send twice. The first send has no description and only produces
 * a toast. The second has a description and must leave exactly one report file, one that contains
 * the app version, with the old file gone.
 */
package com.dornefen.ptt.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import app.ui.ReportIssueFragment;

import com.dornefen.ptt.Session;
import com.tigoptt.ptt.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * An empty description is refused with a message; with one, the report's metadata file is
 * written (with the app version) and the previous report's metadata file is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportIssueTest {
    /**
     * A new Session for each test instance, ended after each test.
     */
    private final Session s = new Session();

    @After
    public void end() {
        s.end();
    }

    @Test
    public void reportNeedsADescriptionAndReplacesOldMetadata() throws Exception {
        s.signIn("alice", "secret");
        s.lib().getSettings().setString(30, "http://localhost:8080/content");
        // Named with the same prefix the listing below filters on, so if this file survived, the
        // count would be two instead of one.
        File old = new File(s.app.getFilesDir(), "dornefenBugReport_2000-01-01.txt");
        Files.write(old.toPath(), "old".getBytes());
        Screens.drawer(s, 4);
        assertTrue(s.activity.mCurrentFragment instanceof ReportIssueFragment);

        // No description has been entered yet, so the send is refused and the latest toast carries
        // the mandatory-description message.
        Screens.tap(s, R.id.reportIssueSendButton);
        assertEquals(s.app.getString(R.string.Report_Issue_Description_Mandatory), ShadowToast.getTextOfLatestToast());

        ((EditText) Screens.row(s, R.id.reportIssueDescriptionInput)).setText("no audio");
        Screens.tap(s, R.id.reportIssueSendButton);
        // Only files with the report prefix are counted, so other files in the directory do not
        // affect the count.
        File[] reports = s.app.getFilesDir().listFiles((dir, name) -> name.startsWith("dornefenBugReport_"));
        assertEquals(1, reports.length);
        assertFalse(old.exists());
        assertTrue(new String(Files.readAllBytes(reports[0].toPath())).contains("App version = 1.0"));
    }
}
