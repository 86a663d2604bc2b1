/*
 * Process-wide holder of Google Analytics trackers, created once by initialize and returned by
 * getInstance. Calling getInstance first, or initialize twice, throws IllegalStateException.
 * getTracker builds a tracker from the app_tracker XML configuration the first time a target is
 * asked for and caches it in the map, so later calls get the same object. The static methods lock
 * the class, and getTracker locks the instance.
 */
package info.lanvidex.flashlight;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public final class TrackerManager {

    private static TrackerManager instance;

    public static synchronized TrackerManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }

        return instance;
    }

    public static synchronized void initialize(Context context) {
        if (instance != null) {
            throw new IllegalStateException("Extra call to initialize analytics trackers");
        }

        instance = new TrackerManager(context);
    }

    private final Context context;
    private final Map<AnalyticsTarget, Tracker> trackers = new HashMap<>();

    private TrackerManager(Context context) {
        // Keeps only the application context, so a passed Activity is not held for the life of the
        // process.
        this.context = context.getApplicationContext();
    }

    public synchronized Tracker getTracker(AnalyticsTarget target) {
        if (!trackers.containsKey(target)) {
            switch (target) {
                case APP:
                    Tracker tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.app_tracker);

                    trackers.put(target, tracker);
                    break;
                default:
                    // Reached only for a constant without a case here; APP, the only constant, has
                    // one.
                    throw new IllegalArgumentException("Unhandled analytics target "
                            + target);
            }
        }

        return trackers.get(target);
    }
}
