/*
 * Lazy singleton over the default SharedPreferences of the first context passed in; it reads
 * fb_shared, false when never written, and writes nothing itself.
 */
package com.prisavik.inads.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Whether the user has shared on Facebook, which the Facebook invite service waits for.
 */
public class FbInvitePreference {
    private SharedPreferences preferences;

    private FbInvitePreference(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static FbInvitePreference instance = null;

    public static FbInvitePreference getInstance(Context context) {
        if (instance == null)
            instance = new FbInvitePreference(context);

        return instance;
    }

    public boolean getFbShared() {
        return preferences.getBoolean("fb_shared", false);
    }
}
