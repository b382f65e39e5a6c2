/*
 * Stand-in for the Crashlytics kit: records nothing and sends nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * An empty class, unlike the real Crashlytics kit, which offers static calls such as log and
 * logException.
 */
public class Crashlytics extends Kit {
}
