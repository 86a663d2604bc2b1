/*
 * Robolectric tests that drive MainActivity through its lifecycle and through made-up vertical
 * flings on the toggle switch. They then check the camera's flash mode, the lamp and switch
 * drawables, the sound players, the wake lock and the logged analytics hits. The app opens the
 * camera and blinks the torch on its own threads, so await alternates running the main looper with
 * real sleeps until a condition holds. Helpers read state through shadows and reflection, and
 * tearDown stops blinking threads and clears the two static singletons so each test starts fresh.
 */
package info.lanvidex.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.util.Pools;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FlashlightTest {

    /**
     * Both are set only by launch; a test that never launches leaves activity null, which tearDown
     * checks for.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @After
    public void tearDown() {
        if (activity != null) {
            // Only asks each FlashThread to end; teardown does not wait for it to finish.
            for (FlashThread thread : activity.flashThreads) thread.stopRequested = true;
        }
        // Robolectric keeps static fields from one test to the next; the app sets these once.
        ReflectionHelpers.setStaticField(TrackerManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AnalyticsApplication.class, "instance", null);
    }

    /**
     * The flash feature must be declared before setup(), since launching without it shows the
     * no-flash alert; awaitCamera then polls for at most about 2 s (100 × 20 ms).
     */
    private void launch(boolean hasFlash) throws InterruptedException {
        if (hasFlash) Launcher.setUpFlashDevice();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        if (hasFlash) Launcher.awaitCamera(activity);
    }

    /** A finger moving on the switch from fromY to toY in the given time: DOWN, a MOVE every 10 ms, UP. */
    private void fling(float fromY, float toY, long millis) {
        // Robolectric's pooled VelocityTracker keeps the last gesture's points after recycle(),
        // which a device's does not; a new pool gives each fling a clean tracker.
        ReflectionHelpers.setStaticField(VelocityTracker.class, "sPool", new Pools.SynchronizedPool<VelocityTracker>(2));
        // All events share one down time, and each later step first advances the looper clock 10
        // ms, so event times run 10 ms apart.
        long down = SystemClock.uptimeMillis();
        // For example, 50 ms gives 5 steps: a DOWN at i = 0, MOVEs at i = 1 to 4, and an UP at i =
        // 5.
        int steps = (int) (millis / 10);
        for (int i = 0; i <= steps; i++) {
            if (i > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Y is interpolated in float: from 500 to 200 over 5 steps, i = 2 gives 500 + (−300) ×
            // 2 / 5 = 380.
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 40, fromY + (toY - fromY) * i / steps, 0);
            activity.toggleSwitch.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Runs the main looper while the app's threads work, until the condition holds. */
    private void await(BooleanSupplier condition) throws InterruptedException {
        // At most 150 rounds, each running 20 ms of looper time and sleeping 20 ms of real time,
        // so about 3 s of real time passes before the test fails.
        for (int i = 0; i < 150; i++) {
            // The looper runs before the check so that UI changes posted from background threads
            // are applied first.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("condition not reached");
    }

    private String torch() {
        // Needs an open camera; the flash mode is read from its current parameters.
        return activity.camera.getParameters().getFlashMode();
    }

    private static int shown(ImageView view) {
        // Returns the resource id the drawable was loaded from, so it can be compared with
        // R.drawable constants.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private ShadowMediaPlayer.State sound(String field) {
        // The named MediaPlayer is a field of the switch's touch listener, read by reflection; its
        // shadow state shows whether playback moved it past PREPARED.
        Object listener = shadowOf(activity.toggleSwitch).getOnTouchListener();
        return shadowOf((MediaPlayer) ReflectionHelpers.getField(listener, field)).getState();
    }

    private List<String> hits() {
        List<String> hits = new ArrayList<>();
        // Each hit sent is one log line under the "Tracker" tag, collected in logging order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) hits.add(item.msg);
        return hits;
    }

    private void turnOn() throws InterruptedException {
        // Moves 300 px upward in 50 ms, about 6000 px/s, well above the 75 px/s of the slow fling
        // below.
        fling(500, 200, 50);
        await(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(torch()));
    }

    @Test
    public void startShowsTheScreenHoldsTheWakeLockAndOpensTheCamera() throws Exception {
        launch(true);

        assertTrue(RuntimeEnvironment.getApplication() instanceof AnalyticsApplication);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        assertEquals(MainActivity.class.getName(),
                activity.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name);
        // No tracker is created here, so its presence shows the application set up TrackerManager
        // at startup.
        assertNotNull(TrackerManager.getInstance().getTracker(AnalyticsTarget.APP));
        assertEquals(R.drawable.ic_toggle_switch_1, shown(activity.toggleSwitch));
        assertEquals(R.drawable.green_light_0, shown(activity.greenLamp));
        assertEquals(R.drawable.yellow_light_0, shown(activity.yellowLamp));
        assertEquals("0", activity.speedText.getText().toString());
        assertTrue(activity.wheel instanceof Wheel);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertNotNull(activity.camera);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutFlashAnAlertShowsAndOkClosesIt() throws Exception {
        launch(false);

        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(activity.getString(R.string.text_error), shadowOf(alert).getTitle().toString());
        assertEquals(activity.getString(R.string.text_camera_support),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertEquals("OK", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
        // The real sleep gives any background camera work time to run, so the null below is not
        // just an early reading.
        Thread.sleep(300);
        assertNull(activity.camera);
    }

    @Test
    public void flingUpTurnsTheFlashOn() throws Exception {
        launch(true);
        // Clears the log so that hits() sees only the hits from the flings below.
        ShadowLog.clear();

        fling(500, 450, 50); // too short
        fling(500, 200, 4000); // too slow: 75 px/s
        assertFalse(activity.flashOn);

        turnOn();
        assertTrue(activity.flashOn);
        assertEquals(R.drawable.toggle_switcher_on, shown(activity.toggleSwitch));
        assertEquals(R.drawable.green_light_blink, shown(activity.greenLamp));
        assertEquals(R.drawable.red_light_blink, shown(activity.yellowLamp));
        // Having left PREPARED, the on-sound is shown to have been played.
        assertNotEquals(ShadowMediaPlayer.State.PREPARED, sound("onSound"));
        assertEquals("[hit: {category=Flash, action=On, label=}]", hits().toString());

        // A second upward fling while the flash is on must keep the same single blinking thread
        // and not start another.
        Object blinking = activity.flashThreads.get(0);
        fling(500, 200, 50);
        assertEquals(1, activity.flashThreads.size());
        assertSame(blinking, activity.flashThreads.get(0));
    }

    @Test
    public void flingDownTurnsTheFlashOff() throws Exception {
        launch(true);
        turnOn();
        ShadowLog.clear();

        fling(200, 500, 50);
        // Applies the UI changes that turning off posts to the main looper before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.flashOn);
        assertTrue(activity.flashThreads.isEmpty());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, torch());
        assertEquals(R.drawable.toggle_switcher_off, shown(activity.toggleSwitch));
        assertEquals(R.drawable.green_light_off, shown(activity.greenLamp));
        assertEquals(R.drawable.red_light_off, shown(activity.yellowLamp));
        assertNotEquals(ShadowMediaPlayer.State.PREPARED, sound("offSound"));
        assertEquals("[hit: {category=Flash, action=Off, label=}]", hits().toString());
    }

    @Test
    public void theTorchBlinksAtTheSpeedAndStaysOnAtZero() throws Exception {
        launch(true);
        // The speed is set before turning on, so the first blinking thread already uses 30.
        activity.speedText.setText("30");
        turnOn();

        // Seeing the torch and then the yellow lamp go off after the torch was on shows that
        // blinking is running.
        await(() -> Camera.Parameters.FLASH_MODE_OFF.equals(torch()));
        await(() -> shown(activity.yellowLamp) == R.drawable.red_light_off);

        activity.speedText.setText("0");
        await(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(torch()));
        // The torch must still be on after 400 ms, so speed 0 holds it steady and does not blink.
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, torch());
        assertEquals(R.drawable.red_light_blink, shown(activity.yellowLamp));
    }

    @Test
    public void theWheelSetsTheSpeedAndRestartsTheBlinking() throws Exception {
        launch(true);
        turnOn();
        FlashThread blinking = activity.flashThreads.get(0);

        // The scrollable range is split into 30 steps; for a 3000 px range the step is 100 and the
        // scroll below goes to 450, midway between the points for 4 and 5.
        int step = (activity.wheel.getChildAt(0).getWidth() - activity.wheel.getWidth()) / 30;
        activity.wheel.scrollTo(4 * step + step / 2, 0);
        // A device tells the scroll listeners when it draws the next frame; Robolectric draws none.
        ReflectionHelpers.callInstanceMethod(activity.wheel.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertEquals("4", activity.speedText.getText().toString());

        // A speed change asks the old thread to stop and starts one new, live thread in its place.
        assertTrue(blinking.stopRequested);
        assertEquals(1, activity.flashThreads.size());
        assertTrue(activity.flashThreads.get(0).isAlive());

        long now = SystemClock.uptimeMillis();
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0);
        // On ACTION_UP the wheel's onTouchEvent returns false.
        assertFalse(activity.wheel.onTouchEvent(up));
    }

    @Test
    public void stopReleasesTheCameraStartOpensItAgainDestroyReleasesTheWakeLock() throws Exception {
        launch(true);
        turnOn();

        // Pausing and then stopping must release the camera, turn the flash off and clear the
        // blinking threads.
        controller.pause().stop();
        assertNull(activity.camera);
        assertFalse(activity.flashOn);
        assertTrue(activity.flashThreads.isEmpty());

        controller.restart();
        // Restarting reopens the camera on its own thread, hence the wait.
        Launcher.awaitCamera(activity);
        assertNotNull(activity.camera);
        assertEquals(R.drawable.ic_toggle_switch_1, shown(activity.toggleSwitch));
        assertEquals(R.drawable.yellow_light_0, shown(activity.yellowLamp));

        // The wake lock is captured before destroy so that its held state can be checked
        // afterwards.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        controller.stop().destroy();
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void trackerManagerIsInitializedOnceAndKeepsOneTrackerATarget() {
        // Runs without launching: the application's own startup has already initialized
        // TrackerManager, so getInstance succeeds and repeated lookups return the same tracker.
        TrackerManager manager = TrackerManager.getInstance();
        assertSame(manager.getTracker(AnalyticsTarget.APP), manager.getTracker(AnalyticsTarget.APP));
        // A second initialize call is rejected.
        assertThrows(IllegalStateException.class, () -> TrackerManager.initialize(RuntimeEnvironment.getApplication()));

        ReflectionHelpers.setStaticField(TrackerManager.class, "instance", null);
        // With the static instance cleared, getInstance throws instead of creating a new manager.
        assertThrows(IllegalStateException.class, TrackerManager::getInstance);
    }
}
