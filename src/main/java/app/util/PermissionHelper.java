/*
 * Checks and requests Android runtime permissions for contacts, location and storage on behalf of
 * an Activity. Storage handling splits on SDK level 33: from there on only READ_MEDIA_IMAGES is
 * checked and requested, and below it both READ and WRITE_EXTERNAL_STORAGE must be granted.
 * requestStoragePermission first calls hasStoragePermission and, only when that fails, asks for
 * the set from getStoragePermissions, so the check and the request use the same version split.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionHelper {
    private static String[] storageReadWritePermissions =
            {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
    private static String[] contactPermissions =
            {
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_CONTACTS,
            };

    /**
     * A fixed pre-13 pair that does not depend on the running SDK, unlike getStoragePermissions.
     */
    public static String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    public static String[] getStoragePermissions() {
        // 33 is the same level as TIRAMISU in hasStoragePermission, so the set requested always
        // matches the set checked.
        return Build.VERSION.SDK_INT >= 33 ?
                new String[] { Manifest.permission.READ_MEDIA_IMAGES } :
                new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
    }

    public static String[] mediaImagePermissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES };

    public static boolean hasContactsPermission(Activity activity)
    {
        return (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS)) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasLocationPermission(Activity activity) {
        int coarse = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
        int fine = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        // Both must be granted: a user who allows only approximate location makes this return
        // false.
        return coarse == PackageManager.PERMISSION_GRANTED &&
                fine == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermission(Activity activity){
        // On Android 13 and later the legacy storage permissions are not consulted at all, so only
        // media image access decides the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } else {
            int permissionStatusWrite = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permissionStatusRead = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

            if(permissionStatusWrite == PackageManager.PERMISSION_GRANTED &&
                    permissionStatusRead == PackageManager.PERMISSION_GRANTED){
                return true;
            }
        }

        return false;
    }

    public static void requestStoragePermission(Activity activity)
    {
        if(!hasStoragePermission(activity)) {
            // The request is asynchronous and this returns at once; the outcome arrives later in
            // the activity's permission result callback, tagged with request code 3.
            ActivityCompat.requestPermissions(activity, getStoragePermissions(), 3);
        }
    }

}
