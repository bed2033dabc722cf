/*
 * Logs the path and resulting URI when a media scan started by MediaFileUtils.scanFile finishes;
 * one shared instance serves every scan.
 */
package app.attachment;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    public static final MediaScanListener INSTANCE = new MediaScanListener();

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        FileLogger.info("FileUtil", "Scanned " + path + ':');
        FileLogger.info("FileUtil", "-> uri=" + uri);
    }
}
