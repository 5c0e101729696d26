/*
 * Host launcher, not part of the app: boots BongoApp and the launcher SplashActivity under
 * Robolectric (the app's host here) with the stand-ins from stubs/ up, follows the screens the
 * app opens, prints the screen it reaches with its texts and writes a PNG screenshot of it.
 * Run: mvn -q test-compile exec:exec@start  (screenshot: target/screen.png)
 */
package es.jaldetra.bongoseriea.host;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.jaldetra.bongoseriea.ui.SplashActivity;

import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppHost.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The stand-ins: the scooter in range of a Bluetooth adapter that is on, the firmware
        // server (an empty folder until a run publishes firmware) and the route service.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        new Scooter();
        FirmwareServer firmware = new FirmwareServer(Files.createTempDirectory("firmware").toFile());
        firmware.start();
        RouteServer.start();

        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // the splash's 2 s
        Intent next;
        // Follow each screen the app opens by itself until one stays.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next.getComponent() != null) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, next).setup().get();
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("Screen reached: " + activity.getClass().getSimpleName()
                + " (" + activity.getTitle() + ")");
        View root = activity.getWindow().getDecorView();
        printTexts(root, "  ");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String path = "target/screen.png";
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + path + " (" + root.getWidth() + "x" + root.getHeight() + ")");
        firmware.stop();
        RouteServer.stop();
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).length() + (((TextView) view).getHint() == null ? 0 : 1) > 0) {
            TextView tv = (TextView) view;
            System.out.println(indent + view.getClass().getSimpleName() + ": "
                    + (tv.length() > 0 ? tv.getText() : "[" + tv.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i), indent);
        }
    }
}
