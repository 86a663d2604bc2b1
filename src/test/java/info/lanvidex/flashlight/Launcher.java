package info.lanvidex.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;

/**
 * Starts the app as Android does, with Robolectric as the host: the application from the manifest,
 * then MainActivity on a device with a camera flash. Writes the screen to target/screen.png.
 * Run with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /** The host's part: a device with a camera flash whose media player plays the app's sounds. */
    static void setUpFlashDevice() {
        Application app = RuntimeEnvironment.getApplication();
        // Without this feature the app shows the no-flash alert instead of opening the camera.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        for (int sound : new int[] {R.raw.switch_4, R.raw.switch_5}) {
            // This URI must match the one the app plays, or Robolectric's media player has no info
            // for the sound. Each sound is given 50 ms of length and no preparation delay.
            DataSource source = DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + sound);
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(50, 0));
        }
    }

    /** CameraOpener opens the camera on its own thread. */
    static void awaitCamera(MainActivity activity) throws InterruptedException {
        // The wait ends quietly after about 2 s (100 × 20 ms). Callers check the camera
        // themselves.
        for (int i = 0; i < 100 && (activity.camera == null || activity.cameraParameters == null); i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void start() throws Exception {
        setUpFlashDevice();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitCamera(activity);

        View screen = activity.getWindow().getDecorView();
        // Real pixels are drawn only because of GraphicsMode NATIVE on the class.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist. Maven creates it.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("speed: " + activity.speedText.getText());
        System.out.println("camera open: " + (activity.camera != null));
    }
}
