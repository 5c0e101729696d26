package es.jaldetra.bongoseriea;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;

import butterknife.internal.DebouncingOnClickListener;

import com.google.firebase.auth.FirebaseAuth;

import es.jaldetra.bongoseriea.bean.RuntimeData;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test set-up: the app's singletons outlive a Robolectric test, so each test starts from a
 * signed-out user, no paired scooter, a fresh EventBus and ButterKnife's click gate open; the device has Bluetooth on, location on
 * and the permissions the screens ask for.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static Application reset() {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // ButterKnife lets one click through per frame; a test ending on a click leaves it shut.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        FirebaseAuth.getInstance().signOut();
        RuntimeData data = RuntimeData.getInstance();
        data.saveConnect(false);
        data.saveState((short) 0x7fff);
        data.saveBtname("");
        data.saveMacaddr("");
        data.saveCustname("");
        data.saveModel("");
        data.saveFirmwareRevision("");
        data.setCurrentplace(null);
        ReflectionHelpers.setField(data, "distance", 0);
        ReflectionHelpers.setField(data, "startdistance", -1);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        return app;
    }

    /** Runs the main looper's tasks due within ms of simulated time. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** For work on real threads (HTTP, downloads, AsyncTask): waits up to 10 s for the condition. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
