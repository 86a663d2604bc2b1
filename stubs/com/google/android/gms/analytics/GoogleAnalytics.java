// Stand-in for Google Analytics, which is not served here: it only hands out trackers that log.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * The tracker's settings resource is not read: the stand-in's tracker only logs its hits.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
