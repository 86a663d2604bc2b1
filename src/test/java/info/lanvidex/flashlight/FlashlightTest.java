package info.lanvidex.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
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

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @After
    public void tearDown() {
        if (activity != null) {
            for (Object thread : activity.flashThreads) ((FlashThread) thread).stopRequested = true;
        }
        // Robolectric keeps static fields from one test to the next; the app sets these once.
        ReflectionHelpers.setStaticField(TrackerManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AnalyticsApplication.class, "instance", null);
    }

    private void launch(boolean hasFlash) throws InterruptedException {
        if (hasFlash) Launcher.setUpFlashDevice();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        if (hasFlash) Launcher.awaitCamera(activity);
    }

    /** A finger moving on the switch from fromY to toY in the given time: DOWN, two MOVEs, UP. */
    private void fling(float fromY, float toY, long millis) {
        long start = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(start, start + millis * i / 3, actions[i], 40, fromY + (toY - fromY) * i / 3, 0);
            activity.toggleSwitch.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Runs the main looper while the app's threads work, until the condition holds. */
    private void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("condition not reached");
    }

    private String torch() {
        return activity.camera.getParameters().getFlashMode();
    }

    private static int shown(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private ShadowMediaPlayer.State sound(String field) {
        Object listener = shadowOf(activity.toggleSwitch).getOnTouchListener();
        return shadowOf((MediaPlayer) ReflectionHelpers.getField(listener, field)).getState();
    }

    private List<String> hits() {
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) hits.add(item.msg);
        return hits;
    }

    private void turnOn() throws InterruptedException {
        fling(500, 200, 50);
        await(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(torch()));
    }

    @Test
    public void startShowsTheScreenHoldsTheWakeLockAndOpensTheCamera() throws Exception {
        launch(true);

        assertTrue(RuntimeEnvironment.getApplication() instanceof AnalyticsApplication);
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
        Thread.sleep(300);
        assertNull(activity.camera);
    }

    @Test
    public void flingUpTurnsTheFlashOn() throws Exception {
        launch(true);
        ShadowLog.clear();

        fling(500, 450, 50); // too short
        fling(500, 200, 3000); // too slow
        assertFalse(activity.flashOn);

        turnOn();
        assertTrue(activity.flashOn);
        assertEquals(R.drawable.toggle_switcher_on, shown(activity.toggleSwitch));
        assertEquals(R.drawable.green_light_blink, shown(activity.greenLamp));
        assertEquals(R.drawable.red_light_blink, shown(activity.yellowLamp));
        assertNotEquals(ShadowMediaPlayer.State.PREPARED, sound("onSound"));
        assertEquals("[hit: {category=Flash, action=On, label=}]", hits().toString());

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
}
