// Stand-in for the AdColony SDK (not served here): AdColony. Configuring needs no network here.
package com.adcolony.sdk;

import android.app.Activity;

public class AdColony {
    public static boolean configure(Activity activity, String appId, String... zoneIds) {
        // Always true whatever the arguments; the SDK's configure returns whether it could start.
        return true;
    }
}
