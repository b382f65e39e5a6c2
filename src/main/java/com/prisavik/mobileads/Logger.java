/*
 * Thin logcat wrapper: log, info, warn and error map to the debug, info, warning and error levels,
 * all under TAG.
 */
package com.prisavik.mobileads;

import android.util.Log;

/**
 * Log lines of the mediation library, under one tag.
 */
public class Logger {
    private static final String TAG = "VKAds";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
