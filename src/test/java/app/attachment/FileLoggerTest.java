/*
 * Robolectric test of FileLogger. It logs two lines, waits until they can be decrypted from the
 * log file, and checks that the raw file bytes do not contain the text. Holding the logger's lock,
 * it then rotates and checks archive naming and retention. The unzip helper reads the archive
 * layout: a 16-byte IV, then AES/CFB8 data keyed by the first 16 bytes of a SHA-256 digest,
 * wrapping a plain zip. read drains a stream into a byte array.
 */
package app.attachment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class FileLoggerTest {

    @Test
    public void logLinesAreWrittenEncryptedThenRotatedIntoZips() throws Exception {
        FileLogger.init(RuntimeEnvironment.getApplication());
        FileLogger.info("Test", "first line");
        FileLogger.warn("Test", "second line");
        File logDir = FileLogger.getLogDir();
        File log = new File(logDir, "DornefenLog.txt");
        String text = "";
        // The loop polls up to 100 times at 50 ms, about 5 s in total, until the second line
        // decrypts. The log calls return before the text has necessarily reached the file.
        for (int i = 0; i < 100 && !text.contains("second line"); i++) {
            Thread.sleep(50);
            text = new String(read(new CipherInputStream(new FileInputStream(log), FileLogger.createCipher(Cipher.DECRYPT_MODE))), StandardCharsets.UTF_8);
        }
        assertTrue(text, text.contains("[Test] INFO first line"));
        assertTrue(text, text.contains("[Test] WARN second line"));
        // The raw bytes of the file must not contain the plaintext, which shows the lines were
        // stored encrypted.
        assertFalse(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("first line"));

        // Holding the logger's lock keeps it from writing while the test swaps the writer and
        // rotates files.
        FileLogger.lock.lock();
        try {
            // The writer is closed and cleared so the log file is complete before rotateFiles
            // archives it.
            FileLogger.writer.close();
            FileLogger.writer = null;
            FileLogger.rotateFiles(logDir);
            assertFalse(log.exists());
            assertTrue(new File(logDir, "DornefenLog_1.zip").exists());
            // The archive entry must equal the decrypted log byte for byte, so rotation stores the
            // plaintext inside the encrypted zip.
            assertArrayEquals(text.getBytes(StandardCharsets.UTF_8), unzip(new File(logDir, "DornefenLog_1.zip"), "DornefenLog.txt"));

            // Two more rotations keep the newest two archives only.
            Files.write(log.toPath(), new byte[0]);
            // Each rotation with a fresh log file shifts the existing archives, and only _1 and _2
            // survive.
            FileLogger.rotateFiles(logDir);
            Files.write(log.toPath(), new byte[0]);
            FileLogger.rotateFiles(logDir);
            assertTrue(new File(logDir, "DornefenLog_1.zip").exists());
            assertTrue(new File(logDir, "DornefenLog_2.zip").exists());
            assertFalse(new File(logDir, "DornefenLog_3.zip").exists());
            assertFalse(new File(logDir, "DornefenLog.zip").exists());
        } finally {
            FileLogger.lock.unlock();
        }
    }

    /** Reads one entry of a zip written through EncryptedOutputStream with the logger's password. */
    private static byte[] unzip(File zip, String name) throws Exception {
        try (InputStream in = new FileInputStream(zip)) {
            byte[] iv = new byte[16];
            // The first 16 bytes of the archive are the IV; a short read fails the test.
            assertEquals(16, in.read(iv));
            byte[] digest = MessageDigest.getInstance("SHA-256").digest("REPLACE_WITH_ZIP_PASSWORD".getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
            // The AES-128 key is the first 16 bytes of the password's SHA-256 digest.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"), new IvParameterSpec(iv));
            ZipInputStream zip2 = new ZipInputStream(new CipherInputStream(in, cipher));
            for (ZipEntry e = zip2.getNextEntry(); e != null; e = zip2.getNextEntry()) {
                if (e.getName().equals(name)) return read(zip2);
            }
        }
        // This is reached only when no entry has the requested name.
        throw new AssertionError(name + " not in " + zip);
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // The loop stops when read returns -1 at end of stream.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
