package app.prefs;

import android.os.Environment;

import java.io.File;

/**
 * Public folders used before scoped storage. Every path ends with a separator, because callers
 * append file names by plain concatenation.
 */
public class StoragePaths {

    private static final String ROOT = Environment.getExternalStorageDirectory() + File.separator;

    public static final String imagesDir = ROOT + "Griyo Pos Images" + File.separator;
    public static final String reportsDir = ROOT + "Griyo Pos Reports" + File.separator;
    public static final String csvDir = ROOT + "Griyo Pos CSV" + File.separator;
    public static final String backupFolder = ROOT + "Griyo Pos Backup" + File.separator;
}
