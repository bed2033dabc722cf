/*
 * Checks log rotation by filling the file logger past its limit. After the login screen has
 * written to the log, four entries of 1,048,576 characters are logged. The test then polls until
 * an archive exists and the log has shrunk below 3 MiB.
 */
package com.dornefen.ptt.settings;

import static org.junit.Assert.assertTrue;

import app.attachment.FileLogger;

import com.dornefen.ptt.Session;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app logs to DornefenLog.txt; past 3 MiB the log is zipped, the archive moves to DornefenLog_1.zip and the log restarts. */
@RunWith(RobolectricTestRunner.class)
public class LogFilesTest {
    private final Session s = new Session();

    @After
    public void end() {
        s.end();
    }

    @Test
    public void logIsWrittenAndRotated() throws Exception {
        s.loginScreen();
        File log = new File(FileLogger.getLogDir(), "DornefenLog.txt");
        File archive = new File(FileLogger.getLogDir(), "DornefenLog_1.zip");
        Session.waitUntil(() -> log.length() > 0);

        char[] entry = new char[1 << 20];
        Arrays.fill(entry, 'x');
        for (int i = 0; i < 4; i++) FileLogger.info("LogFilesTest", new String(entry));
        // Polls every 100 ms for at most 600 rounds, about 60 s; 3145728 is 3 × 1024 × 1024, which
        // the four entries of 1,048,576 characters exceed.
        for (int i = 0; i < 600 && !(archive.length() > 0 && log.length() < 3145728L); i++) Thread.sleep(100);
        assertTrue(archive.length() > 0);
        assertTrue(log.length() < 3145728L);
    }
}
