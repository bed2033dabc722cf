/*
 * Copies the content behind owner.captureUri into the file at owner.filePath through the
 * activity's ContentResolver, 1024 bytes at a time, and logs the outcome. It reads the owner's
 * fields when run() executes, so they must be set before then. AttachmentController calls run() on
 * its own worker, so the copy ends before that worker sends the file.
 */
package app.attachment;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCopyThread extends Thread {

    public final AttachmentController owner;

    public FileCopyThread(AttachmentController owner) {
        this.owner = owner;
    }

    public void run() {
        Context context = owner.activity;
        Uri src = owner.captureUri;
        String dstPath = owner.filePath;

        InputStream in = null;
        OutputStream out = null;
        // Any exception is logged and swallowed. The caller then goes on to send filePath whether
        // or not the copy succeeded.
        try {
            in = context.getContentResolver().openInputStream(src);
            out = new FileOutputStream(dstPath);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            FileLogger.debug("FileUtil", "File copied: " + src + " -> " + dstPath);
        } catch (Exception e) {
            FileLogger.log(Log.ERROR, "FileUtil", "Failed to copy file: " + src + " -> " + dstPath, e);
        } finally {
            // A failure while closing the streams is logged, not rethrown.
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                FileLogger.log(Log.ERROR, "FileUtil", "Failed to close file: " + src + " -> " + dstPath, e);
            }
        }
    }

}
