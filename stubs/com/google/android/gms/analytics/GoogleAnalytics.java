// Stand-in for Google Analytics, which is not served here: it only hands out trackers that log.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    public static GoogleAnalytics getInstance(Context context) {
        // This gives a fresh instance per call, while the library returns one shared instance.
        return new GoogleAnalytics();
    }

    /**
     * The tracker's settings resource is not read: the stand-in's tracker only logs its hits.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
