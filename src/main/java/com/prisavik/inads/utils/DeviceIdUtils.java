/*
 * The same build fields always give the same name-based UUID, so every device of one model shares
 * this id.
 */
package com.prisavik.inads.utils;

import android.os.Build;

import java.util.UUID;

/**
 * A pseudo-unique id of this device made from its build fields, for devices without ANDROID_ID.
 */
public class DeviceIdUtils {
    public static String getDeviceId() {
        String build = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        return UUID.nameUUIDFromBytes(build.getBytes()).toString();
    }
}
