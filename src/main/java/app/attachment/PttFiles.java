/*
 * Locates and creates the app's media folders, and finds, deletes and checks stored files.
 * getMediaDir is the shared base: it picks the first usable storage root and creates the requested
 * subfolder. The images, videos and MIME folder lookups all go through it. The legacy and private
 * lookups return null instead of creating anything when a path is absent.
 */
package app.attachment;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class PttFiles {
    public static String getImagesDirPath(Context context) {
        return getMediaDir("PTT Images", context).getAbsolutePath();
    }

    public static File getMediaDir(String subdir, Context context) {
        File base = null;
        // Roots in order: the first non-null external media dir (API 21+), else the app's external
        // files dir, else the internal files dir. mkdirs results are not checked.
        if (Build.VERSION.SDK_INT >= 21) {
            File[] mediaDirs = context.getExternalMediaDirs();
            for (File currDir : mediaDirs) {
                if (null != currDir) {
                    base = currDir;
                    break;
                }
            }
        }
        if (null == base) {
            base = context.getExternalFilesDir(null);
        }
        if (null == base) {
            base = context.getFilesDir();
        }
        if (!base.exists()) {
            base.mkdirs();
        }
        File ret = new File(base, subdir);
        if (!ret.exists()) {
            ret.mkdirs();
        }
        return ret;
    }

    public static String getMimeDirPath(Context context, String mimeType) {
        // Routing is by MIME prefix: image/ goes to PTT Images, video/ to PTT Videos, and anything
        // else to PTT Files. mimeType must not be null.
        if (mimeType.startsWith("image/")) {
            return getMediaDir("PTT Images", context).getAbsolutePath();
        }
        if (mimeType.startsWith("video/")) {
            return getMediaDir("PTT Videos", context).getAbsolutePath();
        }
        return getMediaDir("PTT Files", context).getAbsolutePath();
    }

    public static File getLegacyStorageDir() {
        return new File(Environment.getExternalStorageDirectory(), "Nordwave");
    }

    /**
     * Looks in the Media folder inside the legacy folder on shared storage, returning null when
     * the folder chain or the entry is absent.
     */
    public static File findMediaFile(String path) {
        File appDir = getLegacyStorageDir();
        if (!appDir.exists()) {
            return null;
        }
        File mediaDir = new File(appDir, "Media");
        if (!mediaDir.exists()) {
            return null;
        }
        File file = new File(mediaDir, path);
        if (file == null || !file.exists()) {
            return null;
        }
        // An empty directory is removed and treated as missing
        if (file.isDirectory() && ((file.list() == null || file.list().length == 0) ? true : false)) {
            file.delete();
            return null;
        }
        return file;
    }

    public static File findPrivateMediaFile(String path, Context context) {
        // Uses the app's external files dir, or internal storage when that is unavailable, without
        // creating Media.
        File externalDir = context.getExternalFilesDir(null);
        if (externalDir == null) {
            externalDir = context.getFilesDir();
        }
        File mediaDir = new File(externalDir, "Media");
        File file = new File(mediaDir, path);
        if (file == null || !file.exists()) {
            return null;
        }
        return file;
    }

    public static String getVideosDirPath(Context context) {
        return getMediaDir("PTT Videos", context).getAbsolutePath();
    }

    /**
     * Deletes depth first. The return value reflects only the deletion of dir itself, so nested
     * failures show up as dir not being deleted. A plain file is simply deleted.
     */
    public static boolean deleteRecursively(File dir) {
        File[] entries;
        if (dir.exists() && dir.isDirectory() && (entries = dir.listFiles()) != null) {
            for (File entry : entries) {
                if (entry.isDirectory()) {
                    deleteRecursively(entry);
                }
                entry.delete();
            }
        }
        return dir.delete();
    }

    public static boolean isExternalStorageMounted() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            return true;
        }
        return false;
    }
}
