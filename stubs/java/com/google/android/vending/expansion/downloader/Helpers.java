/*
 * Stand-in for the APK expansion downloader library (Play): expansion file names, their place in
 * the OBB folder and the checks on them, done for real on the file system.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

public class Helpers {

    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    public static String getSaveFilePath(Context c) {
        File root = Environment.getExternalStorageDirectory();
        return root.toString() + "/Android/obb/" + c.getPackageName();
    }

    public static String generateSaveFileName(Context c, String fileName) {
        return getSaveFilePath(c) + File.separator + fileName;
    }

    public static boolean canWriteOBBFile(Context c) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean doesFileExist(Context c, String fileName, long fileSize,
            boolean deleteFileOnMismatch) {
        File file = new File(generateSaveFileName(c, fileName));
        if (file.exists()) {
            if (file.length() == fileSize) {
                return true;
            }
            if (deleteFileOnMismatch) {
                file.delete();
            }
        }
        return false;
    }

    /** 0: the file is there and readable, 1: it is missing, 2: it is there but cannot be read. */
    public static int getFileStatus(Context c, String fileName) {
        File file = new File(generateSaveFileName(c, fileName));
        if (!file.exists()) {
            return 1;
        }
        return file.canRead() ? 0 : 2;
    }

    public static String getDownloadProgressString(long overallProgress, long overallTotal) {
        if (overallTotal == 0) {
            return "";
        }
        // Formats with Locale.US, so the decimal point is always a dot; the library formats in the
        // default locale.
        return String.format(Locale.US, "%.2f", (float) overallProgress / (1024.0f * 1024.0f))
                + "MB /"
                + String.format(Locale.US, "%.2f", (float) overallTotal / (1024.0f * 1024.0f))
                + "MB";
    }

    public static String getDownloadProgressPercent(long overallProgress, long overallTotal) {
        if (overallTotal == 0) {
            return "";
        }
        return Long.toString(overallProgress * 100 / overallTotal) + "%";
    }

    public static String getSpeedString(float bytesPerMillisecond) {
        // Fixed to Locale.US, like the progress string; the library uses the default locale, which
        // can give a comma.
        return String.format(Locale.US, "%.2f", bytesPerMillisecond * 1000 / 1024);
    }
}
