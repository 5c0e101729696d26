/*
 * Exercises the scan screen against simulated Scooter objects: scooters built before the activity
 * are what the scan finds, and TestSupport.idle lets advertisements, connects and timeouts run.
 * The tests cover listing and tapping to connect, the fail screen when nothing is found, name
 * filtering, a connect that times out and is then retried, Bluetooth turning off mid-scan, and
 * location being off until settings return. Connection results are read back from the RuntimeData
 * singleton.
 */
package es.jaldetra.bongoseriea;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import es.jaldetra.bongoseriea.bean.RuntimeData;
import es.jaldetra.bongoseriea.host.Scooter;
import es.jaldetra.bongoseriea.ui.LookingFailActivity;
import es.jaldetra.bongoseriea.ui.ScanningActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanningActivityTest {
    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsScooterAndTapConnects() {
        Scooter scooter = new Scooter();
        ScanningActivity activity = Robolectric.buildActivity(ScanningActivity.class).setup().get();
        TestSupport.idle(1000); // two advertisements, one row
        ListView list = activity.findViewById(R.id.device_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bongo Serie A", text(row, R.id.tv_model));
        assertEquals(Scooter.DEFAULT_MAC, text(row, R.id.tv_macaddr));

        // A tap shows a "Connecting…" progress dialog. Within 500 ms it is dismissed and a
        // "Connected" message dialog replaces it.
        list.performItemClick(row, 0, 0);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("Connecting…", shadowOf(progress).getMessage().toString());
        TestSupport.idle(500);

        assertFalse(progress.isShowing());
        Dialog message = ShadowDialog.getLatestDialog();
        assertEquals("Connected", ((TextView) message.findViewById(android.R.id.message)).getText().toString());
        // A connect fills RuntimeData from the scooter: its address, advertised name, model and
        // state word. 0x0128 is the state a fresh Scooter reports.
        RuntimeData data = RuntimeData.getInstance();
        assertTrue(data.isConnect());
        assertTrue(scooter.isConnected());
        assertEquals(Scooter.DEFAULT_MAC, data.getMacaddr());
        assertEquals("Bongo Serie A", data.getBtname());
        assertEquals("BONGO-A", data.getModel());
        assertEquals((short) 0x0128, data.getState());
    }

    @Test
    public void nothingInRangeOpensFailScreenAfterTimeout() {
        ScanningActivity activity = Robolectric.buildActivity(ScanningActivity.class).setup().get();
        // With nothing in range, no screen starts after 14 s. After another 1.5 s
        // LookingFailActivity starts and the scan screen finishes, so the timeout lies between 14
        // s and 15.5 s.
        TestSupport.idle(14_000);
        assertNull(shadowOf(activity).getNextStartedActivity());
        TestSupport.idle(1_500);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LookingFailActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listFiltersNamesAndKeepsFoundScootersAtTimeout() {
        new Scooter();
        new Scooter("C4:7F:51:0A:00:02").name = "Bongo BLE-SMART"; // matches both names
        new Scooter("C4:7F:51:0A:00:03").name = "Headphones";
        ScanningActivity activity = Robolectric.buildActivity(ScanningActivity.class).setup().get();
        TestSupport.idle(2000);
        ListView list = activity.findViewById(R.id.device_list);
        // Of three advertisers only the two with Bongo names are listed and Headphones is left
        // out. Row 1 holds the second scooter.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Bongo BLE-SMART", text(list.getAdapter().getView(1, null, list), R.id.tv_model));

        // Once something has been found, the timeout no longer opens the fail screen: after 15 s
        // more the screen is still open and keeps both rows.
        TestSupport.idle(15_000);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void connectFailureDismissesProgress() {
        Scooter scooter = new Scooter();
        ScanningActivity activity = Robolectric.buildActivity(ScanningActivity.class).setup().get();
        TestSupport.idle(1000);
        // The scooter leaves range after being listed, so the tap's connect can only end by
        // Scooter.CONNECT_TIMEOUT_MS. 500 ms past that the progress dialog must be gone.
        scooter.setInRange(false);
        ListView list = activity.findViewById(R.id.device_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        TestSupport.idle(Scooter.CONNECT_TIMEOUT_MS + 500);
        assertFalse(progress.isShowing());
        assertSame(progress, ShadowDialog.getLatestDialog()); // no "Connected" message
        assertFalse(RuntimeData.getInstance().isConnect());
        assertFalse(scooter.isConnected());

        // back in range, a second tap connects
        scooter.setInRange(true);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        TestSupport.idle(500);
        assertTrue(scooter.isConnected());
        assertTrue(RuntimeData.getInstance().isConnect());
    }

    @Test
    public void bluetoothOffDuringScanEndsItQuietly() {
        new Scooter();
        ActivityController<ScanningActivity> controller = Robolectric.buildActivity(ScanningActivity.class).setup();
        TestSupport.idle(1000);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBleScanAlwaysAvailable(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false); // no LE scanner now
        TestSupport.idle(15_000); // the timeout stops the scan
        // With no LE scanner left, the timeout still ends the scan without throwing. A scooter was
        // already listed, so no fail screen finishes the activity, and destroying it afterwards
        // must not throw either.
        assertFalse(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void locationOffOpensSettingsThenScansOnReturn() {
        new Scooter();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider off, the screen lists nothing and starts the location settings
        // screen for a result instead.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ScanningActivity activity = Robolectric.buildActivity(ScanningActivity.class).setup().get();
        TestSupport.idle(1000);
        ListView list = activity.findViewById(R.id.device_list);
        assertEquals(0, list.getAdapter().getCount());
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Coming back from settings with result code 0 (cancelled) still starts the scan once the
        // provider is on, and the scooter is then listed.
        shadowOf(activity).receiveResult(settings, 0, null);
        TestSupport.idle(1000);
        assertEquals(1, list.getAdapter().getCount());
    }
}
