/*
 * Wraps one System.loadLibrary call, so a missing or mismatched library becomes a logged false
 * instead of an error.
 */
package selfie.celeb.epic.utils;

import android.content.Context;

import selfie.celeb.epic.AppLog;

/**
 * Loads one of the app's native libraries by its System.loadLibrary name (no "lib" prefix, no ".so").
 * It runs on the splash's io thread, where a throw would stop the start, so a library that cannot be
 * loaded is logged and reported as false.
 */
public class NativeLibLoader {
    public static boolean loadLib(Context context, String libName) {
        try {
            System.loadLibrary(libName);
            return true;
        } catch (UnsatisfiedLinkError e) {
            AppLog.w("Native library " + libName + " not loaded: " + e.getMessage());
            return false;
        }
    }
}
