/*
 * Resolves attachment URIs to file paths, MIME types and sizes, and names and indexes files in the
 * app's media folders. getPathFromUri chooses a lookup by document provider or scheme and falls
 * back on the _data column through queryDataColumn. getMimeType and buildCachedPath derive MIME
 * types from extensions via getExtension. isFileSizeWithinLimit checks a URI against a size limit
 * taken from the settings.
 */
package app.attachment;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.PttpSettings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MediaFileUtils {
    public static void scanFile(Context context, String file) {
        // Scans one path with no MIME hint; the shared MediaScanListener logs completion.
        MediaScannerConnection.scanFile(context, new String[]{file}, null, MediaScanListener.INSTANCE);
    }

    public static void deleteFileQuietly(String pathname) {
        try {
            // File.delete reports failure by returning false, which is ignored; only thrown
            // exceptions are logged, at Android priority 6 (error).
            new File(pathname).delete();
        } catch (Exception e) {
            FileLogger.log(6, "FileUtil", "Failed to delete file: " + pathname, e);
        }
    }

    public static String createTimestampedName(String extension) {
        // The name is ptt, then the local time as year-month-day_hour-minute-second.millis, then
        // the extension exactly as given; two calls in the same millisecond give the same name.
        return "ptt" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss.SSS").format(Calendar.getInstance().getTime()) + extension;
    }

    public static String queryDataColumn(Context context, Uri contentUri, String selection, String[] selectionArgs) {
        String[] projection = {"_data"};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);
            // Only the first row's _data is read. No cursor or no rows gives null, and a missing
            // column throws from getColumnIndexOrThrow. The cursor is closed on every path.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static String getExtension(String doc) {
        if (doc == null) {
            return "";
        }
        // 46 and 47 are '.' and '/'. A dot only counts after the last slash: "a/b.txt" gives
        // ".txt", but "dir.d/file" gives "". The result keeps the dot.
        int dot = doc.lastIndexOf(46);
        int slash = doc.lastIndexOf(47);
        if (dot == -1 || dot <= slash) {
            return "";
        }
        return doc.substring(dot);
    }

    public static String buildCachedPath(Context context, String fileName) {
        // The whole file name is passed as the extension, so "doc.pdf" maps to application/pdf,
        // the PTT Files folder and the name ptt<timestamp>doc.pdf.
        return new File(PttFiles.getMimeDirPath(context, getMimeTypeFromPath(fileName)), createTimestampedName(fileName)).getAbsolutePath();
    }

    public static String getMimeType(Context context, Uri uri) {
        if (uri.getScheme().equals("content")) {
            // Content URIs ask the resolver, which can return null; other schemes resolve a path
            // and use its extension.
            return context.getContentResolver().getType(uri);
        }
        String cachedPath = getPathFromUri(context, uri);
        return getMimeTypeFromPath(cachedPath);
    }

    public static String getMimeTypeFromPath(String file) {
        String ext = getExtension(file).toLowerCase();
        if (ext.length() > 0) {
            android.webkit.MimeTypeMap mt = android.webkit.MimeTypeMap.getSingleton();
            // The leading dot is stripped for MimeTypeMap, which returns null for an unknown
            // extension; only a path with no extension yields application/octet-stream.
            return mt.getMimeTypeFromExtension(ext.substring(1));
        }
        return "application/octet-stream";
    }

    public static String getPathFromUri(Context context, Uri uri) {
        Uri contentUri = null;
        // Document URIs from three system providers are decoded by their document id; any other
        // authority, or an id that matches no branch, ends at the final null.
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                // The id "primary:DCIM/a.jpg" becomes the external storage root plus
                // "/DCIM/a.jpg"; other volumes are not mapped.
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                String id = DocumentsContract.getDocumentId(uri);
                if (!TextUtils.isEmpty(id)) {
                    // raw: ids already carry a path. Other ids must be numeric download row ids;
                    // non-numeric ones are logged and give null.
                    if (id.startsWith("raw:")) {
                        return id.replaceFirst("raw:", "");
                    }
                    try {
                        return queryDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(id)), null, null);
                    } catch (NumberFormatException e) {
                        FileLogger.log(6, "FileUtil", "Downloads provider returned unexpected uri " + uri.toString(), e);
                        return null;
                    }
                }
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // The id "image:42" selects the images table and queries _id=42; types other than
                // image, video and audio give null.
                String[] split2 = DocumentsContract.getDocumentId(uri).split(":");
                String type = split2[0];

                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    return null;
                }
                return queryDataColumn(context, contentUri, "_id=?", new String[]{split2[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Photos content URIs return their last path segment rather than a queried path.
            return "com.google.android.apps.photos.content".equals(uri.getAuthority()) ? uri.getLastPathSegment() : queryDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    public static boolean isFileSizeWithinLimit(Uri imageUri, Context context) {
        AssetFileDescriptor fileDescriptor;
        ContentResolver contentResolver = context.getContentResolver();
        try {
            // The size comes from, in order, an opened descriptor's length, the _size column for
            // content URIs, or the file length.
            fileDescriptor = contentResolver.openAssetFileDescriptor(imageUri, "r");
        } catch (FileNotFoundException e) {
            fileDescriptor = null;
        }
        long fsize = 0;
        if (fileDescriptor != null) {
            fsize = fileDescriptor.getLength();
            try {
                fileDescriptor.close();
            } catch (IOException e) {
            }
        } else if (imageUri.getScheme().equals("content")) {
            // -1 remains when the _size column is missing or unreadable, which fails the check
            // below.
            fsize = -1;
            Cursor returnCursor = contentResolver.query(imageUri, new String[]{"_size"}, null, null, null);
            if (returnCursor != null) {
                int sizeIndex = returnCursor.getColumnIndex("_size");
                if (sizeIndex != -1) {
                    returnCursor.moveToFirst();
                    try {
                        fsize = returnCursor.getLong(sizeIndex);
                    } catch (Throwable th) {
                    }
                }
                returnCursor.close();
            }
        } else {
            fsize = new File(imageUri.getPath()).length();
        }
        PttpSettings settings = PttpLib.Companion.getInstance(context).getSettings();
        // The default is 52428800 bytes, 50 × 1024 × 1024; when settings exist, their value
        // replaces it.
        long limit = 52428800;
        if (settings != null) {
            limit = (long) settings.getInt(98);
        }
        // Both bounds are strict: a size that is empty, unknown (-1) or missing fails, and so does
        // a size exactly equal to the limit.
        return fsize > 0 && fsize < limit;
    }
}
