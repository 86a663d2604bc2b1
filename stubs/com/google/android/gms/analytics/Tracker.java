// Stand-in for Google Analytics, which is not served here: a tracker that logs each hit it is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    public static final String TAG = "Tracker";

    public void send(Map<String, String> hit) {
        Log.i(TAG, "hit: " + hit);
    }
}
