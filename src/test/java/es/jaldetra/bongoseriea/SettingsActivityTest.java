/*
 * Checks that the settings screen decodes the scooter's state word into its controls and writes
 * each change back as a bit change on the simulated Scooter. setUp creates a Scooter and saves its
 * name and address in RuntimeData. openConnected builds the screen before connecting through
 * BluetoothHandler, so the screen must take up the state when it arrives. The tests trace state
 * values through speed unit, zero start, cruise and braking mode, and check that switches write
 * nothing without a connection or a received state.
 */
package es.jaldetra.bongoseriea;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import es.jaldetra.bongoseriea.bean.RuntimeData;
import es.jaldetra.bongoseriea.ble.BluetoothHandler;
import es.jaldetra.bongoseriea.host.Scooter;
import es.jaldetra.bongoseriea.ui.BrakingModeActivity;
import es.jaldetra.bongoseriea.ui.MyScooterActivity;
import es.jaldetra.bongoseriea.ui.SettingsActivity;
import es.jaldetra.bongoseriea.widget.SwitchButton;


import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Simulated scooter whose state field the tests read after every write to see exactly which
     * bits changed.
     */
    private Scooter scooter;

    @Before
    public void setUp() {
        TestSupport.reset();
        scooter = new Scooter();
        RuntimeData.getInstance().saveBtname(scooter.name);
        RuntimeData.getInstance().saveMacaddr(scooter.mac);
    }

    /** The screen, then the connection the account screen makes; the screen reads the state. */
    private SettingsActivity openConnected() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The connection is made only after the screen exists, and the assert confirms the
        // scooter's state word reached RuntimeData within 500 ms.
        BluetoothHandler.getInstance(RuntimeEnvironment.getApplication()).connect(scooter.mac);
        TestSupport.idle(500);
        assertEquals(scooter.state, RuntimeData.getInstance().getState());
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        TestSupport.idle(100); // ButterKnife takes one click per frame; lets the write reach the scooter
    }

    /**
     * Clicks the first view in the latest dialog whose text contains the label. This is enough for
     * the unit sheet, whose labels mph and km/h do not contain each other, and the click must be
     * handled or the assertion fails.
     */
    private static void pickSheetItem(String label) {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        assertTrue(found.get(0).performClick());
        TestSupport.idle(100);
    }

    @Test
    public void eachSettingIsWrittenToScooter() {
        SettingsActivity a = openConnected(); // state 0x0128: km, brake mode 1
        assertEquals("Bongo Serie A", text(a, R.id.tv_scooter_name));

        click(a, R.id.layout_my_scooter);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // The rename screen opens for a result and gets the current name as the scooter_name
        // extra. Its result is handed back by hand through receiveResult.
        assertEquals("Bongo Serie A", started.intent.getStringExtra("scooter_name"));
        MyScooterActivity my = Robolectric.buildActivity(MyScooterActivity.class, started.intent).setup().get();
        ((EditText) my.findViewById(R.id.et_scooter_name)).setText("  My Bongo ");
        assertTrue(shadowOf(my).clickMenuItem(R.id.action_save));
        assertTrue(my.isFinishing());
        shadowOf(a).receiveResult(started.intent, shadowOf(my).getResultCode(), shadowOf(my).getResultIntent());
        // Surrounding spaces are trimmed: "  My Bongo " comes back as "My Bongo", both on screen
        // and as the custom name in RuntimeData.
        assertEquals("My Bongo", text(a, R.id.tv_scooter_name));
        assertEquals("My Bongo", RuntimeData.getInstance().getCustname());

        // Each setting sets one bit: mph takes 0x0128 to 0x0129 (bit 0), zero start then gives
        // 0x012d (bit 2), and cruise gives 0x012f (bit 1).
        click(a, R.id.layout_speed_unit);
        pickSheetItem("mph");
        assertEquals("mph", text(a, R.id.tv_speed_unit));
        assertEquals(0x0129, scooter.state);

        click(a, R.id.sb_zerostart);
        assertEquals(0x012d, scooter.state);

        click(a, R.id.sb_cruise_speed);
        assertEquals(0x012f, scooter.state);

        click(a, R.id.layout_brake_mode);
        started = shadowOf(a).getNextStartedActivityForResult();
        // The braking picker opens with the current mode, 1, which is bits 8-9 of 0x0128.
        assertEquals(1, started.intent.getIntExtra("brake_mode", 0));
        BrakingModeActivity brake = Robolectric.buildActivity(BrakingModeActivity.class, started.intent).setup().get();
        brake.findViewById(R.id.rb_brake_extreme).performClick();
        assertTrue(brake.isFinishing());
        shadowOf(a).receiveResult(started.intent, shadowOf(brake).getResultCode(), shadowOf(brake).getResultIntent());
        TestSupport.idle(100);
        assertEquals("Extreme", text(a, R.id.tv_brake_mode));
        // Extreme sets bits 8-9 to 3, so 0x012f becomes 0x032f on the scooter and in RuntimeData
        // alike.
        assertEquals(0x032f, scooter.state);
        assertEquals((short) 0x032f, RuntimeData.getInstance().getState());
    }

    @Test
    public void stateDecodingAndClearingBits() {
        scooter.state = 0x0227; // mph, cruise, zero start, brake mode 2
        SettingsActivity a = openConnected();
        assertEquals("mph", text(a, R.id.tv_speed_unit));
        assertEquals("Medium", text(a, R.id.tv_brake_mode));
        assertTrue(((SwitchButton) a.findViewById(R.id.sb_zerostart)).isChecked());
        assertTrue(((SwitchButton) a.findViewById(R.id.sb_cruise_speed)).isChecked());

        click(a, R.id.layout_speed_unit);
        pickSheetItem("km/h");
        // Turning settings off clears the same bits: km/h takes 0x0227 to 0x0226, zero start off
        // gives 0x0222, and cruise off gives 0x0220.
        assertEquals(0x0226, scooter.state);
        click(a, R.id.sb_zerostart);
        assertEquals(0x0222, scooter.state);
        click(a, R.id.sb_cruise_speed);
        assertEquals(0x0220, scooter.state);

        // braking mode replaces bits 8-9; leaving the picker without a choice changes nothing
        click(a, R.id.layout_brake_mode);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(2, pick.getIntExtra("brake_mode", 0));
        // A cancelled result leaves the label and the state as they were. Only RESULT_OK with
        // brake_mode 1 rewrites bits 8-9, so 0x0220 becomes 0x0120.
        shadowOf(a).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("Medium", text(a, R.id.tv_brake_mode));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("brake_mode", 1));
        TestSupport.idle(100);
        assertEquals("Soft", text(a, R.id.tv_brake_mode));
        assertEquals(0x0120, scooter.state);
    }

    @Test
    public void switchesWriteNothingWithoutConnectionOrState() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(a, R.id.sb_zerostart);
        // Without a connection a switch tap only shows a toast, and the RuntimeData state keeps
        // its value of 0x7fff.
        assertEquals("The scooter is not connected", ShadowToast.getTextOfLatestToast());
        assertEquals((short) 0x7fff, RuntimeData.getInstance().getState());

        // connected, but the state has not arrived yet
        ShadowToast.reset();
        // Connected but with the state still 0x7fff, a tap neither shows a toast nor writes
        // anything: RuntimeData and the scooter both keep their values.
        RuntimeData.getInstance().saveConnect(true);
        click(a, R.id.sb_cruise_speed);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals((short) 0x7fff, RuntimeData.getInstance().getState());
        assertEquals(0x0128, scooter.state);
    }
}
