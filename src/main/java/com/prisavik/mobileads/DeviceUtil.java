/*
 * Reads ANDROID_ID from Settings.Secure and falls back to a name-based UUID of the joined build
 * fields.
 */
package com.prisavik.mobileads;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * A stable id of this device: ANDROID_ID, or one made from the build fields when there is none.
 */
public class DeviceUtil {
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // isEmpty covers both a null and an empty ANDROID_ID, and either one takes the fallback.
        if (!TextUtils.isEmpty(androidId))
            return androidId;
        String build = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        return UUID.nameUUIDFromBytes(build.getBytes()).toString();
    }
}
