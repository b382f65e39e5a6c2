/*
 * Keeps package names in a private SharedPreferences file, with each app name as the value;
 * GetAppSponsorTask calls contains to leave those packages out.
 */
package com.prisavik.inads.provider;

import android.content.Context;
import android.content.SharedPreferences;

import com.prisavik.inads.model.AppInfo;

import java.util.List;

/**
 * The apps known to the in-house ads (package name to app name). The sponsor list leaves them out.
 */
public class AppInfoStore {
    private static final String PREFERENCES_NAME = "inads_app_info";

    public static void insert(Context context, List<AppInfo> appInfoList) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        for (AppInfo appInfo : appInfoList)
            editor.putString(appInfo.getPackageName(), appInfo.getAppName());
        // commit writes synchronously; a package already present has its name overwritten.
        editor.commit();
    }

    public static boolean contains(Context context, String packageName) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).contains(packageName);
    }
}
