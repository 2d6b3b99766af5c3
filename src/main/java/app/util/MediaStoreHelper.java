/*
 * Places, finds and removes app files in a "Demo Shop" subfolder of shared Downloads and Pictures
 * storage. On API 30 (R) and above, requiresScopedStorage is true and the code works through
 * MediaStore. There the *Values builders produce ContentValues for an insert, and the queries
 * match the "Demo Shop" bucket together with a display name. Below R, the builders and lookups
 * return null and deleteFilesByName does nothing, so File paths from getStorageFile and the
 * dir-path helpers apply instead. The scan methods ask the media scanner to index those
 * directories.
 */
package app.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import app.prefs.StoragePaths;

import java.io.File;

public class MediaStoreHelper {

    /**
     * On R and above, deletes each Downloads row in the "Demo Shop" bucket whose display name
     * contains filtered, one row at a time by its id URI. filtered goes into a LIKE pattern, so
     * any % or _ inside it act as wildcards.
     */
    public static void deleteFilesByName(Context context, String filtered) {
        if (requiresScopedStorage()) {
            String[] selectionArgs = new String[]{"Demo Shop", "%"+filtered+"%"};
            String[] projection = new String[] { MediaStore.Downloads._ID, MediaStore.Downloads.DISPLAY_NAME };
            Cursor cursor = context.getContentResolver().query(
                    getDownloadsUri(), projection,
                    MediaStore.Downloads.BUCKET_DISPLAY_NAME + " =? and " + MediaStore.Downloads.DISPLAY_NAME + " LIKE ? ", selectionArgs,
                    null);
            if (cursor != null) {
                int idCol = cursor.getColumnIndexOrThrow(MediaStore.Downloads._ID);
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(idCol);
                    Uri contentUri = ContentUris.withAppendedId(getDownloadsUri(), id);
                    context.getContentResolver().delete(contentUri,null,null);
                }
                cursor.close();
            }
        }
    }

    /**
     * RELATIVE_PATH places the inserted file in Download/Demo Shop; the method returns null below
     * R, where MediaStore inserts of this kind are not used.
     */
    public static ContentValues csvValues(String filename) {
        if (requiresScopedStorage()) {
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.Downloads.DISPLAY_NAME, filename);
            cv.put(MediaStore.Downloads.MIME_TYPE, "text/csv");
            cv.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Demo Shop");
            return cv;
        }
        return null;
    }
    public static ContentValues apkValues(String filename) {
        if (requiresScopedStorage()) {
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.Downloads.DISPLAY_NAME, filename);
            cv.put(MediaStore.Downloads.MIME_TYPE, "application/vnd.android.package-archive");
            cv.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Demo Shop");
            return cv;
        }
        return null;
    }
    /**
     * Same shape as the other builders but under Pictures/Demo Shop. The Downloads column
     * constants share their names with the common media columns, so these values also fit the
     * Images collection.
     */
    public static ContentValues jpgValues(String filename) {
        if (requiresScopedStorage()) {
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.Downloads.DISPLAY_NAME, filename);
            cv.put(MediaStore.Downloads.MIME_TYPE, "image/jpeg");
            cv.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "Demo Shop");
            return cv;
        }
        return null;
    }
    public static ContentValues textValues(String filename) {
        if (requiresScopedStorage()) {
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.Downloads.DISPLAY_NAME, filename);
            cv.put(MediaStore.Downloads.MIME_TYPE,"text/plain");
            cv.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Demo Shop");
            return cv;
        }
        return null;
    }
    /**
     * Uses the MIME type "application/excel"; otherwise identical to csvValues.
     */
    public static ContentValues excelValues(String filename) {
        if (requiresScopedStorage()) {
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.Downloads.DISPLAY_NAME,filename);
            cv.put(MediaStore.Downloads.MIME_TYPE, "application/excel");
            cv.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Demo Shop");
            return cv;
        }
        return null;
    }
    /**
     * Exact-name match in the "Demo Shop" Downloads bucket. The caller owns the returned cursor
     * and must close it; null comes back below R or when the query throws.
     */
    public static Cursor findDownloadFile(Context context, String filename) {
        try {
            if (requiresScopedStorage()) {
                String[] projection = new String[]{MediaStore.Downloads._ID, MediaStore.Downloads.DISPLAY_NAME, MediaStore.Downloads.BUCKET_DISPLAY_NAME};
                String[] selectionArgs = new String[]{"Demo Shop", filename};
                return context.getContentResolver().query(getDownloadsUri(),
                        projection,
                        MediaStore.Downloads.BUCKET_DISPLAY_NAME + " =? and " + MediaStore.Downloads.DISPLAY_NAME + " =? ", selectionArgs,
                        null);
            }
        } catch (Exception ignored) {
        }
        return null;
    }
    /**
     * Same lookup in the Images collection, keyed by display name; the cursor again belongs to the
     * caller.
     */
    public static Cursor findImageFile(Context context, String filehash) {
        try {
            if (requiresScopedStorage()) {
                String[] projection = new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};
                String[] selectionFile = new String[]{ "Demo Shop", filehash};
                return context.getContentResolver().query(getImagesUri(),
                        projection,
                        MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " =? and " + MediaStore.Images.ImageColumns.DISPLAY_NAME + " =? ", selectionFile,
                        null);
            }
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * On R and above, returns a path under Pictures/Demo Shop without creating the folder. Below
     * R, it creates StoragePaths.imagesDir first and returns a fixed relative name if that fails.
     * parent + filename is plain concatenation, so the parent needs a trailing separator, which
     * getPicturesDirPath supplies.
     */
    public static File getStorageFile(String filename) {
        String parent = StoragePaths.imagesDir;
        if (requiresScopedStorage()) parent = getPicturesDirPath(); else {
            File dir = new File(parent);
            if (!dir.exists() && !dir.mkdirs()) {
                return new File("12345demoshopnodir");
            }
        }

        return new File(parent+filename);
    }

    public static String getEmptyPath() {
        return "";
    }

    /**
     * Returns the content URI of the first matching image, or null when there is no match or below
     * R. The cursor is closed on both the found and not-found paths.
     */
    public static Uri findImageUri(Context context, String filehash) {
        if (requiresScopedStorage()) {
            String[] selectionFile = new String[]{"Demo Shop", filehash};
            String[] projection = new String[] { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DISPLAY_NAME };
            Cursor cursor = context.getContentResolver().query(
                    getImagesUri(),
                    projection,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " =? and " + MediaStore.Images.ImageColumns.DISPLAY_NAME + " =? ", selectionFile,
                    null);
            if (cursor != null) {
                int idCol = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
                cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME);
                if (cursor.moveToNext()) {
                    long id = cursor.getLong(idCol);
                    cursor.close();
                    return ContentUris.withAppendedId(getImagesUri(), id);
                }
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Both directory paths end with a separator, so callers can append a file name directly.
     */
    public static String getDownloadDirPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "Demo Shop" + File.separator;
    }
    public static String getPicturesDirPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "Demo Shop" + File.separator;
    }
    /**
     * Below R this falls back to the generic external Files collection, since MediaStore.Downloads
     * first appeared in API 29.
     */
    public static Uri getDownloadsUri() {
        if (requiresScopedStorage()) return MediaStore.Downloads.EXTERNAL_CONTENT_URI;
        else return MediaStore.Files.getContentUri("external");
    }

    public static Uri getImagesUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    /**
     * Build.VERSION_CODES.R is API level 30.
     */
    public static boolean requiresScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * Mime types and the completion callback are null, so the caller gets no report of when the
     * scan finishes.
     */
    public static void scanDownloadsDir(Context context) {
        MediaScannerConnection.scanFile(context,
                new String[]{getDownloadDirPath()},
                null, null);
    }

    public static void scanPicturesDir(Context context) {
        MediaScannerConnection.scanFile(context,
                new String[]{getPicturesDirPath()},
                null, null);
    }

}
