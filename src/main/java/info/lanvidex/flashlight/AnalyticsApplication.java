/*
 * Application subclass that sets up the Google Analytics tracker manager when the process starts
 * and gives other code a static handle for sending events. onCreate stores the instance, then
 * calls TrackerManager.initialize before the first getTracker call, because
 * TrackerManager.getInstance throws until then. getInstance returns null before onCreate, and
 * MainActivity checks for that before sending.
 */
package info.lanvidex.flashlight;

import android.app.Application;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {

    public static final String TAG = AnalyticsApplication.class.getSimpleName();
    private static AnalyticsApplication instance;

    public static synchronized AnalyticsApplication getInstance() {
        return instance;
    }

    /**
     * Builds one event hit from the three strings and sends it through the APP tracker, for
     * example category Flash, action On.
     */
    public void sendEvent(String category, String action, String label) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();

        getTracker().send(builder.setCategory(category).setAction(action).setLabel(label).build());
    }

    public synchronized Tracker getTracker() {
        return TrackerManager.getInstance().getTracker(AnalyticsTarget.APP);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        TrackerManager.initialize(this);

        // set tracker
        TrackerManager.getInstance().getTracker(AnalyticsTarget.APP);
    }
}
