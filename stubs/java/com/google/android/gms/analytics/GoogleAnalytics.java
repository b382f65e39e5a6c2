/*
 * Stand-in for Google Analytics (Play Services): records the calls, sends nothing.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    /** Activities reported started and not yet stopped, as the real library keeps for sessions. */
    public final List<Activity> startedActivities = new ArrayList<>();
    /** The trackers made, in order; each keeps the hits sent through it. */
    public final List<Tracker> trackers = new ArrayList<>();

    /**
     * The context is ignored here; the real library uses it to set itself up for the app.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(trackingId);
        trackers.add(tracker);
        return tracker;
    }

    public void reportActivityStart(Activity activity) {
        startedActivities.add(activity);
    }

    public void reportActivityStop(Activity activity) {
        startedActivities.remove(activity);
    }
}
