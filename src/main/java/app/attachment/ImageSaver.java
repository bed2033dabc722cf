/*
 * Writes a Bitmap as a quality-100 JPEG under the PTT Images media folder with a timestamped name,
 * asks the media scanner to index it and returns the absolute path; write errors propagate as
 * IOException.
 */
package app.attachment;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageSaver {
    public static String saveBitmapAsJpeg(Context context, Bitmap bmp) throws IOException {
        String filename = MediaFileUtils.createTimestampedName(".jpg");
        String pathName = PttFiles.getMediaDir("PTT Images", context).getAbsolutePath();
        File file = new File(pathName, filename);
        OutputStream fOut = new FileOutputStream(file);
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        fOut.flush();
        fOut.close();
        String savedPath = file.getAbsolutePath();
        MediaFileUtils.scanFile(context, savedPath);
        return savedPath;
    }
}
