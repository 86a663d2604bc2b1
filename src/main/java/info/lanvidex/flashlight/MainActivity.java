/*
 * Flashlight screen that owns the camera, the switch and lamp views and the blink threads, which
 * the listener and runnable classes reach through its package-private fields. ToggleTouchListener
 * sets flashOn and calls turnOnFlash, which replaces any running FlashThread with a new one, or
 * turnOffFlash, which stops the threads and sets the flash mode off. CameraOpener opens the camera
 * on a background thread from onCreate or onStart. onStop stops blinking and releases the camera,
 * and onStart resets the switch and lamps to their off images.
 */
package info.lanvidex.flashlight;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"ConstantConditions", "deprecation"})
public class MainActivity extends Activity {

    // Null until CameraOpener opens it on its own thread, and null again after onStop releases it;
    // the flash paths check it together with cameraParameters.
    Camera camera;
    Camera.Parameters cameraParameters;

    ImageView toggleSwitch;
    ImageView greenLamp;
    ImageView yellowLamp;
    TextView speedText;

    HorizontalScrollView wheel;

    // Every path that starts blinking clears this list first and then adds one thread, so it holds
    // at most one FlashThread.
    List<FlashThread> flashThreads;

    protected PowerManager.WakeLock wakeLock;

    // True while the torch is lit within a blink cycle; FlashThread sets it after posting
    // TorchOnRunnable, and TorchOffRunnable clears it.
    boolean redLampOn;
    // Switch state chosen by the user; turnOnFlash starts a thread only while it is true.
    boolean flashOn;

    // Divided by the speed in speedText: speed 10 keeps the torch lit for 300 ms, then dark for
    // 300 ms plus the thread's 100 ms loop pause. A speed of 0 or less keeps it lit steadily.
    final long blinkPeriod = 3000;
    // Last level computed by ScrollListener; it is used only to detect a change.
    int speedLevel = 0;

    private boolean hasFlash;

    // Returns before the camera is open, so camera may still be null right afterwards.
    private void openCamera() {
        new Thread(new CameraOpener(this)).start();
    }

    final void turnOnFlash() {
        if (AnalyticsApplication.getInstance() != null)
            AnalyticsApplication.getInstance().sendEvent("Flash", "On", "");

        // With flashOn false nothing starts; onResume takes this path after onStart has cleared
        // flashOn.
        if (!flashOn) {
            Log.v("zzz", "zzz : not run yet");
        } else if (camera != null && cameraParameters != null) {
            // The old thread is flagged and interrupted out of its sleep before the new one
            // starts, so only one thread switches the torch.
            for (FlashThread flashThread : flashThreads) {
                flashThread.stopRequested = true;
                flashThread.interrupt();
            }
            flashThreads.clear();
            FlashThread thr = new FlashThread(this);
            flashThreads.add(thr);

            thr.start();
        }
    }

    final void turnOffFlash() {
        if (AnalyticsApplication.getInstance() != null)
            AnalyticsApplication.getInstance().sendEvent("Flash", "Off", "");

        if (camera != null && cameraParameters != null) {
            if (this.flashThreads != null) {
                for (FlashThread flashThread : flashThreads) {
                    flashThread.stopRequested = true;
                    flashThread.interrupt();
                }
                flashThreads.clear();
            }
            flashOn = false;

            // The lamp-off animation is shown only if the torch was lit at this point in its
            // cycle.
            if (redLampOn) {
                yellowLamp.setImageResource(R.drawable.red_light_off);
                if (yellowLamp.getDrawable() != null) {
                    ((AnimationDrawable) yellowLamp.getDrawable()).start();
                }
            }

            redLampOn = false;

            Log.v("aaa", "aaa : " + camera.getParameters().getFlashMode());

            // Reads the current mode from the camera itself and writes only when the torch is not
            // already off.
            if (camera != null && !camera.getParameters().getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {

                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(cameraParameters);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Created before any listener or lifecycle method that loops over it.
        flashThreads = new ArrayList<>();

        MediaPlayer onSound = MediaPlayer.create(this, R.raw.switch_4);
        MediaPlayer offSound = MediaPlayer.create(this, R.raw.switch_5);

        Log.v("kkk", "kkk oncreate");
        redLampOn = false;
        flashOn = false;

        toggleSwitch = (ImageView) findViewById(R.id.toggleSwitcher1);
        greenLamp = (ImageView) findViewById(R.id.lamp1);
        yellowLamp = (ImageView) findViewById(R.id.lamp_yellow);
        speedText = (TextView) findViewById(R.id.speed);

        wheel = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);

        toggleSwitch.setImageResource(R.drawable.ic_toggle_switch_1);
        greenLamp.setImageResource(R.drawable.green_light_0);
        yellowLamp.setImageResource(R.drawable.yellow_light_0);

        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // The screen-dim wake lock is held from creation until onDestroy, so the screen stays on
        // while the activity exists.
        this.wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        this.wakeLock.acquire();


        wheel.getViewTreeObserver().addOnScrollChangedListener(new ScrollListener(this));

        toggleSwitch.setOnTouchListener(new ToggleTouchListener(this, this, onSound, offSound));

        toggleSwitch.setOnClickListener(new SwitchClickListener(this));

        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        if (!hasFlash) {
            AlertDialog alert = new AlertDialog.Builder(this).create();

            alert.setTitle(R.string.text_error);
            alert.setMessage(getResources().getString(R.string.text_camera_support));
            alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogOkListener(this));

            alert.show();
        }

        // Without a flash the camera is never opened, so the flash methods find camera null and do
        // nothing.
        if (hasFlash) openCamera();
    }

    @Override
    protected void onDestroy() {
        this.wakeLock.release();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a pause without a stop, flashOn may still be true, and blinking restarts here.
        turnOnFlash();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.v("kkk", "kkk start");
        redLampOn = false;
        flashOn = false;

        toggleSwitch.setImageResource(R.drawable.ic_toggle_switch_1);
        greenLamp.setImageResource(R.drawable.green_light_0);
        yellowLamp.setImageResource(R.drawable.yellow_light_0);

        // onStop sets camera to null, so coming back to the app reopens the camera here.
        if (camera == null && hasFlash) openCamera();
    }

    @Override
    protected synchronized void onStop() {
        super.onStop();
        Log.v("flash", "flash : stop");

        redLampOn = false;
        flashOn = false;

        for (FlashThread flashThread : flashThreads) {
            flashThread.stopRequested = true;
            flashThread.interrupt();
        }

        flashThreads.clear();

        // Releases the camera so other apps can use it; onStart reopens it because camera is null
        // again. Being synchronized, it waits for a FlashThread that is switching the torch off.
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
