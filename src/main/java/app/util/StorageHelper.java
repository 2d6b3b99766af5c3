/*
 * The MediaStore methods share the "Demo Shop" folder of the Downloads collection: prepareOutput
 * deletes the entry that createContentValues describes, so a later insert with the same name does
 * not sit beside an older copy.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Where a database backup goes: a file path before scoped storage, the "Demo Shop" folder of
 * Downloads through MediaStore after it.
 */
public class StorageHelper {

    public static boolean isScopedStorage() {
        // API 30 (R) and later count as scoped storage here.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static void prepareOutput(Context context, String fileName) {
        String[] selectionArgs = new String[]{"Demo Shop", fileName};
        // Both folder and display name must match, so same-named files in other Downloads folders
        // are kept.
        context.getContentResolver().delete(getContentUri(),
                MediaStore.Downloads.BUCKET_DISPLAY_NAME + " =? and " + MediaStore.Downloads.DISPLAY_NAME + " =? ", selectionArgs);
    }

    public static ContentValues createContentValues(String fileName) {
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Downloads.DISPLAY_NAME, fileName);
        cv.put(MediaStore.Downloads.MIME_TYPE, "application/octet-stream");
        cv.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Demo Shop");
        return cv;
    }

    public static Uri getContentUri() {
        return MediaStore.Downloads.EXTERNAL_CONTENT_URI;
    }

    public static void afterSave(Context context) {
        // The scan names the folder path, ending in a separator, rather than a file, and its null
        // callback means nothing is told when the scan ends.
        MediaScannerConnection.scanFile(context,
                new String[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "Demo Shop" + File.separator},
                null, null);
    }
}
