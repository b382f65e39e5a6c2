/*
 * log writes at info level and debug at debug level, both under TAG.
 */
package com.prisavik.inads;

import android.util.Log;

/**
 * Log lines of the in-house ads library, under one tag.
 */
public class AdsLogger {
    private static final String TAG = "VKInAds";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
