/*
 * Robolectric tests of the dashboard page in ControlActivity, driven by a Scooter object that the
 * app reaches through BluetoothHandler. Each test sets scooter fields, connects and starts the
 * activity, then triggers reads the way the app does. It checks the texts, battery icon,
 * temperature mark, light box and speed-mode dialog, and checks writes through scooter.state. The
 * helpers advance looper time after each step so the scooter's answers are handled before the
 * assertions.
 */
package es.jaldetra.bongoseriea;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import es.jaldetra.bongoseriea.bean.RuntimeData;
import es.jaldetra.bongoseriea.ble.BluetoothHandler;
import es.jaldetra.bongoseriea.host.Scooter;
import es.jaldetra.bongoseriea.ui.ControlActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 3 (dashboard) and 4 (lights, speed mode) on ControlActivity's ControlInfoFragment page. */
@RunWith(RobolectricTestRunner.class)
public class ControlInfoFragmentTest {
    private Application app;
    private Scooter scooter;
    private Activity activity;

    @Before
    public void setUp() {
        app = TestSupport.reset();
        scooter = new Scooter();
    }

    /** What a tap on the scooter in the scan list does: save it and connect. */
    private void connect() {
        // Saves the name and MAC as the scan-list tap does, then connects. The assertion stops the
        // test early if the connection is not up after 1 s of idle time.
        RuntimeData.getInstance().saveBtname(scooter.name);
        RuntimeData.getInstance().saveMacaddr(scooter.mac);
        BluetoothHandler.getInstance(app).connect(scooter.mac);
        TestSupport.idle(1000);
        assertTrue(RuntimeData.getInstance().isConnect());
    }

    /**
     * The half second of idle time lets the reads the page makes on resume, such as the battery
     * level, be answered.
     */
    private void startControl() {
        activity = Robolectric.buildActivity(ControlActivity.class).setup().get();
        TestSupport.idle(500);
    }

    /** A read the app makes (DataSyncService, the linking screens), answered by the scooter. */
    private void read(Runnable request) {
        request.run();
        TestSupport.idle(200);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        TestSupport.idle(100);
    }

    /**
     * Requires the icon to be visible. Comparing constant states shows whether the view holds the
     * drawable of the given mipmap resource.
     */
    private void assertIcon(int res) {
        ImageView battery = activity.findViewById(R.id.iv_battery);
        assertEquals(View.VISIBLE, battery.getVisibility());
        assertEquals(app.getDrawable(res).getConstantState(), battery.getDrawable().getConstantState());
    }

    private int markTop() {
        // mMaskRect is a private field of the temperature view, read by reflection; its top is
        // where the mark starts.
        Rect mark = ReflectionHelpers.getField(activity.findViewById(R.id.iv_temperature), "mMaskRect");
        return mark.top;
    }

    /** The top of the temperature mark for a reading of t C (20..150), for an icon h pixels high. */
    private static int expectedMarkTop(int h, int t) {
        // The mark's top rises from edge + range by range * (t - 19) / 130. For h = 100 and t =
        // 25: edge is 28.48 and range is 43.03, so top = 28.48 + 43.03 - 1.99, truncated to 69. At
        // t = 150 it is 28, still inside the icon.
        double edge = h * 0.2848249;
        double range = h - 2.0 * edge;
        return (int) (edge + range - range * (t - 19) / 130.0);
    }

    /**
     * Depth-first search for the first TextView whose text equals the given one. It finds dialog
     * messages and buttons by their text.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void dashboardShowsTheConnectedScooter() {
        scooter.state = 0x0130; // gear 2, light on, km
        scooter.batteryLevel = 4;
        scooter.distance = 1234;
        scooter.temperatureRaw = 10000; // 25 C
        connect();
        startControl();
        BluetoothHandler ble = BluetoothHandler.getInstance(app);

        // the page asks for the battery level when it resumes
        assertIcon(R.mipmap.ic_counter_bat_4);
        assertEquals("Bongo Serie A", activity.getTitle().toString());

        // One state read sets mode, unit and light together. The value 0x0130 means gear 2, light
        // on and km, so the page shows Comfort, km/h and a ticked box.
        read(ble::readScooterState);
        assertEquals("Comfort", text(R.id.tv_speed_mode));
        assertEquals("km/h", text(R.id.tv_speed_unit));
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_light)).isChecked());

        // Speed is pushed by the scooter rather than read, so only idle time is needed before the
        // check.
        scooter.notifySpeed(253);
        TestSupport.idle(100);
        assertEquals("25", text(R.id.tv_speed));

        // Distances are in tenths: 1234 shows as 123.4 km. The first reading starts the trip at
        // 0.0. After 1290 the trip is 1290 - 1234 = 56, shown as 5.6 km.
        read(ble::readDistance);
        assertEquals("Total 123.4 km", text(R.id.tv_total_distance));
        assertEquals("Trip 0.0 km", text(R.id.tv_current_distance));
        scooter.distance = 1290;
        read(ble::readDistance);
        assertEquals("Total 129.0 km", text(R.id.tv_total_distance));
        assertEquals("Trip 5.6 km", text(R.id.tv_current_distance));

        // The icon must have a measured height before the mark position can be compared.
        int height = activity.findViewById(R.id.iv_temperature).getMeasuredHeight();
        assertTrue(height > 0);
        read(ble::readTemperature);
        assertEquals(expectedMarkTop(height, 25), markTop());

        scooter.batteryVolts = 335; // (335 - 310) * 100 / 110 = 22 %
        read(ble::readBattery);
        assertIcon(R.mipmap.ic_counter_bat_2);
    }

    @Test
    public void dashboardInMilesAndItsLimits() {
        scooter.state = 0x0109; // gear 1, light off, mph
        connect();
        startControl();
        BluetoothHandler ble = BluetoothHandler.getInstance(app);
        read(ble::readScooterState);
        assertEquals("mph", text(R.id.tv_speed_unit));
        assertEquals("Eco", text(R.id.tv_speed_mode));
        assertFalse(((CheckBox) activity.findViewById(R.id.cb_light)).isChecked());

        // The same 253 that shows as 25 in km/h shows as 15 in mph.
        scooter.notifySpeed(253); // 25 km/h
        TestSupport.idle(100);
        assertEquals("15", text(R.id.tv_speed));
        // Miles use a factor of 1.6. A total of 1760 tenths is 176.0 km, or 110.0 mi. The trip of
        // 1760 - 1600 = 160 tenths is 16.0 km, or 10.0 mi.
        scooter.distance = 1600;
        read(ble::readDistance);
        scooter.distance = 1760;
        read(ble::readDistance);
        assertEquals("Total 110.0 mi", text(R.id.tv_total_distance));
        assertEquals("Trip 10.0 mi", text(R.id.tv_current_distance));

        // volts are clamped to 31.0..42.0 V; levels outside 1..5 hide the icon
        int[][] voltsToIcon = {{250, R.mipmap.ic_counter_bat_1}, {320, R.mipmap.ic_counter_bat_1},
                {321, R.mipmap.ic_counter_bat_2}, {377, R.mipmap.ic_counter_bat_4},
                {409, R.mipmap.ic_counter_bat_5}, {500, R.mipmap.ic_counter_bat_5}};
        // Using the formula from the first test: 250 clamps to 310 and gives 0 %. 320 gives 9 %,
        // 321 gives 10 %, 377 gives 60 % and 409 gives 90 %. 500 clamps to 420 and gives 100 %. So
        // icon 2 starts at 10 %.
        for (int[] pair : voltsToIcon) {
            scooter.batteryVolts = pair[0];
            read(ble::readBattery);
            assertIcon(pair[1]);
        }
        // A battery level outside 1..5 is not clamped; it hides the icon, and level 1 brings the
        // icon back.
        for (int level : new int[]{0, 6}) {
            scooter.batteryLevel = level;
            read(ble::readBatteryLevel);
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_battery).getVisibility());
        }
        scooter.batteryLevel = 1;
        read(ble::readBatteryLevel);
        assertIcon(R.mipmap.ic_counter_bat_1);

        // temperatures are clamped to 20..150 C: a cold scooter (40 kOhm, about -6 C) marks 20 C
        int height = activity.findViewById(R.id.iv_temperature).getMeasuredHeight();
        scooter.temperatureRaw = 40000;
        read(ble::readTemperature);
        assertEquals(expectedMarkTop(height, 20), markTop());
        scooter.temperatureRaw = 3000; // about 52 C
        read(ble::readTemperature);
        assertEquals(expectedMarkTop(height, 52), markTop());
        // hot: the mark keeps rising up to the 150 C limit and stays inside the icon
        scooter.temperatureRaw = 500; // about 104 C
        read(ble::readTemperature);
        int hot = markTop();
        assertEquals(expectedMarkTop(height, 104), hot);
        scooter.temperatureRaw = 100; // above 150 C
        read(ble::readTemperature);
        // Smaller top values sit higher on screen. The 150 C mark is therefore above the 104 C
        // mark, yet not above the icon's top edge.
        assertEquals(expectedMarkTop(height, 150), markTop());
        assertTrue(markTop() >= 0 && markTop() < hot);
    }

    @Test
    public void lightsAndSpeedModeWriteTheScooter() {
        scooter.state = 0x0108; // gear 1, light off
        connect();
        startControl();
        read(BluetoothHandler.getInstance(app)::readScooterState);
        CheckBox light = activity.findViewById(R.id.cb_light);
        assertFalse(light.isChecked());

        // ticking turns the light on at once
        click(R.id.cb_light);
        // Ticking the box adds 0x0020 to 0x0108 and leaves the gear bits as they were.
        assertEquals(0x0128, scooter.state);

        // unticking asks first; only the dialog's button turns it off
        click(R.id.cb_light);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // The dialog's message and its OK button have no known id here, so findText matches them
        // by text.
        assertNotNull(findText(confirm.getWindow().getDecorView(), "Turn off the lights?"));
        assertEquals(0x0128, scooter.state);
        findText(confirm.getWindow().getDecorView(), "OK").performClick();
        TestSupport.idle(100);
        assertFalse(confirm.isShowing());
        // Only the OK press clears the light bit, bringing the state back to 0x0108.
        assertEquals(0x0108, scooter.state);

        // the speed mode dialog ticks the current gear and writes the chosen one
        click(R.id.tv_speed_mode);
        Dialog options = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) options.findViewById(R.id.rb_eco)).isChecked());
        options.findViewById(R.id.rb_sport).performClick();
        TestSupport.idle(100);
        assertFalse(options.isShowing());
        assertEquals(0x0118, scooter.state);
        assertEquals("Sport", text(R.id.tv_speed_mode));
    }

    @Test
    public void lightsAndGearNeedAConnectedScooterWithAKnownState() {
        // not connected: the click is taken back (an unknown state shows the light on)
        startControl();
        CheckBox light = activity.findViewById(R.id.cb_light);
        click(R.id.cb_light);
        assertTrue(light.isChecked());
        assertNull(ShadowDialog.getLatestDialog());

        // connected, state not read yet: no confirm dialog, no write
        scooter.state = 0x0128;
        connect();
        startControl();
        light = activity.findViewById(R.id.cb_light);
        click(R.id.cb_light);
        assertNull(ShadowDialog.getLatestDialog());
        click(R.id.tv_speed_mode);
        Dialog options = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) options.findViewById(R.id.rb_eco)).isChecked());
        options.findViewById(R.id.rb_comfort).performClick();
        TestSupport.idle(100);
        assertEquals(0x0128, scooter.state);
        assertEquals((short) 0x7fff, RuntimeData.getInstance().getState());

        // gear bits 0: no mode ticked; the new gear keeps the light and brake bits
        scooter.state = 0x0120;
        read(BluetoothHandler.getInstance(app)::readScooterState);
        click(R.id.tv_speed_mode);
        options = ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.rb_eco, R.id.rb_comfort, R.id.rb_sport}) {
            assertFalse(((RadioButton) options.findViewById(id)).isChecked());
        }
        options.findViewById(R.id.rb_comfort).performClick();
        TestSupport.idle(100);
        // Comfort puts 0x0010 into the empty gear bits of 0x0120, giving 0x0130 with the other
        // bits kept.
        assertEquals(0x0130, scooter.state);
    }
}
