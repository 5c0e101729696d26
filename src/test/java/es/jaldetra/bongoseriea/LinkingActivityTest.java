/*
 * Robolectric tests for the linking screen. Each test clears shared state, creates a simulated
 * Scooter and saves the paired address in RuntimeData. It then builds LinkingActivity and idles so
 * that scanning and connecting can run. The checks cover the on-screen state text, the scooter's
 * own connected flag, and the values RuntimeData recorded. The Bluetooth cases drive the
 * enable-Bluetooth prompt through the activity shadow and check the toast and whether the screen
 * finishes.
 */
package es.jaldetra.bongoseriea;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import es.jaldetra.bongoseriea.bean.RuntimeData;
import es.jaldetra.bongoseriea.host.Scooter;
import es.jaldetra.bongoseriea.ui.LinkingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LinkingActivityTest {
    @Before
    public void setUp() {
        // Resets before every test so that RuntimeData values and simulated scooters from an
        // earlier test cannot change the result.
        TestSupport.reset();
    }

    /**
     * Counts the scans registered with the shadow BLE scanner: 1 means the activity is still
     * scanning, 0 means it has stopped.
     */
    private static int activeScans() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().size();
    }

    @Test
    public void scanConnectsToPairedScooter() {
        // Created with the default address, which is the same address saved as paired on the next
        // line, so the scan should link to it.
        Scooter scooter = new Scooter();
        RuntimeData.getInstance().saveMacaddr(Scooter.DEFAULT_MAC);
        LinkingActivity activity = Robolectric.buildActivity(LinkingActivity.class, new Intent()).setup().get();
        TestSupport.idle(1000);
        assertEquals("Connected", ((TextView) activity.findViewById(R.id.tv_device_state)).getText().toString());
        assertTrue(scooter.isConnected());
        RuntimeData data = RuntimeData.getInstance();
        assertTrue(data.isConnect());
        assertEquals("BONGO-A", data.getModel());
        // The model and state are read from the scooter only after the connection, so they prove
        // the connection exchanged data.
        assertEquals((short) 0x0128, data.getState());
    }

    @Test
    public void otherScooterIsNotLinkedAndScanEndsAfterTenSeconds() {
        // A scooter at an address different from the saved one: it may be seen by the scan but
        // must never be linked.
        Scooter other = new Scooter("C4:7F:51:0A:00:02");
        RuntimeData.getInstance().saveMacaddr(Scooter.DEFAULT_MAC);
        Robolectric.buildActivity(LinkingActivity.class).setup();
        // After 9000 ms the scan is still running, and after 1500 more (10500 in total) it has
        // stopped, so the limit lies between the two.
        TestSupport.idle(9_000);
        assertEquals(1, activeScans());
        assertFalse(other.isConnected());
        assertFalse(RuntimeData.getInstance().isConnect());
        TestSupport.idle(1_500);
        assertEquals(0, activeScans());

        // the paired scooter turns up after the scan ended: no connection
        Scooter paired = new Scooter();
        TestSupport.idle(2_000);
        assertFalse(paired.isConnected());
        assertFalse(RuntimeData.getInstance().isConnect());
    }

    @Test
    public void bluetoothTurnedOnFromThePromptStartsTheScan() {
        Scooter scooter = new Scooter();
        RuntimeData.getInstance().saveMacaddr(Scooter.DEFAULT_MAC);
        // With the adapter off at start, the activity asks to enable Bluetooth, which the test
        // captures below, instead of scanning.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        LinkingActivity activity = Robolectric.buildActivity(LinkingActivity.class).setup().get();
        Intent enable = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The shadow adapter is switched on before the OK result is delivered, so the scan that
        // follows finds Bluetooth enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(activity).receiveResult(enable, Activity.RESULT_OK, null);
        TestSupport.idle(1000);
        assertTrue(scooter.isConnected());
        assertEquals("Connected", ((TextView) activity.findViewById(R.id.tv_device_state)).getText().toString());
    }

    @Test
    public void bluetoothOffOrNoBleClosesScreen() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        LinkingActivity activity = Robolectric.buildActivity(LinkingActivity.class).setup().get();
        Intent enable = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(activity).receiveResult(enable, Activity.RESULT_CANCELED, null);
        assertEquals("Please turn on Bluetooth", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // Second case: the package manager now reports no BLE support, and the screen closes with
        // its own toast.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        activity = Robolectric.buildActivity(LinkingActivity.class).setup().get();
        assertEquals("BLE is not supported", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
