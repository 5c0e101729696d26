/*
 * Tests that a DataSyncService, created while a simulated Scooter is connected, polls the scooter
 * and posts BLE events on the default EventBus, where a Recorder collects them for filtering by
 * option name. setUp resets shared state through TestSupport, connects BluetoothHandler to the
 * scooter's MAC, and waits until RuntimeData reports a connection before it registers the recorder
 * and creates the service. tearDown destroys the service. Each test drives the simulated clock
 * with TestSupport.idle and waitFor, flips RuntimeData's connection and state values to choose
 * which reads happen, and reads the vibrator shadow to see whether the alarm vibration fired.
 */
package es.jaldetra.bongoseriea;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import es.jaldetra.bongoseriea.bean.BleEvent;
import es.jaldetra.bongoseriea.bean.RuntimeData;
import es.jaldetra.bongoseriea.ble.BluetoothHandler;
import es.jaldetra.bongoseriea.host.Scooter;
import es.jaldetra.bongoseriea.service.DataSyncService;
import es.jaldetra.bongoseriea.ui.ControlActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: DataSyncService, bound by ControlActivity, polls the connected scooter. */
@RunWith(RobolectricTestRunner.class)
public class DataSyncServiceTest {
    private Application app;
    private Scooter scooter;
    private ServiceController<DataSyncService> controller;
    private DataSyncService service;
    /**
     * JUnit builds a new test object for each test method, so every test starts with an empty
     * recorder.
     */
    private final Recorder recorder = new Recorder();

    /** Keeps every BLE event posted on the main thread. */
    public static class Recorder {
        /**
         * Events are kept in posting order; tests clear this list to start a fresh counting
         * window.
         */
        final List<BleEvent> events = new ArrayList<>();

        @Subscribe
        public void onBleEvent(BleEvent event) {
            events.add(event);
        }

        /**
         * Returns the payloads of the recorded events whose option equals opt, in posting order.
         * For example, with events [type_distance 1500, type_temperature 3000],
         * values("type_temperature") gives [3000].
         */
        List<Object> values(String opt) {
            List<Object> values = new ArrayList<>();
            for (BleEvent e : events) {
                if (e.getOpt().equals(opt)) values.add(e.getVal());
            }
            return values;
        }
    }

    @Before
    public void setUp() {
        app = TestSupport.reset();
        scooter = new Scooter();
        // The MAC is saved before connecting, and the assertion below stops the test early if the
        // connection never came up, so a polling failure cannot come from a failed connection
        // instead.
        RuntimeData.getInstance().saveMacaddr(scooter.mac);
        BluetoothHandler.getInstance(app).connect(scooter.mac);
        TestSupport.idle(1000);
        assertTrue(RuntimeData.getInstance().isConnect());
        // The recorder is registered only after the connection has settled, so it records the
        // service's polling events and not the connection phase.
        EventBus.getDefault().register(recorder);
        // Only create() is called and the service is never started or bound, yet the tests below
        // still see polling, so polling begins on creation.
        controller = Robolectric.buildService(DataSyncService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /**
     * getPattern on this shadow stays null until something vibrates, which is what the
     * no-vibration checks rely on.
     */
    private ShadowVibrator vibrator() {
        return shadowOf((Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE));
    }

    @Test
    public void controlActivityPollsTheScooter() throws Exception {
        scooter.state = 0x0528; // alarm (bit 10), brake mode 1, light on, gear 1
        scooter.distance = 1500;
        scooter.temperatureRaw = 3000;
        // Robolectric hands this exact binder to the activity's bindService call, so the activity
        // receives the same service instance that setUp created.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DataSyncService.class), service.onBind(new Intent()));
        ControlActivity activity = Robolectric.buildActivity(ControlActivity.class).setup().get();
        TestSupport.idle(100);
        assertSame(service, ReflectionHelpers.getField(activity, "mDataSyncService"));

        // the state is read while unknown, the distance on every tick; the page keeps both
        TestSupport.waitFor(() -> RuntimeData.getInstance().getState() == 0x0528);
        TestSupport.waitFor(() -> RuntimeData.getInstance().getDistance() == 1500);
        TestSupport.waitFor(() -> vibrator().getPattern() != null);
        // The pattern appears because the state set above has the alarm bit; the next test shows
        // that states without that bit leave the pattern null.
        assertArrayEquals(new long[]{500, 1000, 500, 1000}, vibrator().getPattern());
        // the temperature every 5 s
        TestSupport.idle(5000);
        assertTrue(recorder.values("type_temperature").contains(3000));
    }

    @Test
    public void pollingFollowsTheConnectionAndTheKnownState() throws Exception {
        // not connected: the temperature loop reads nothing
        RuntimeData.getInstance().saveConnect(false);
        TestSupport.idle(6000);
        assertEquals(0, recorder.values("type_temperature").size());
        // Clearing here means that later counts cover only the connected phase.
        recorder.events.clear();

        // connected with a known state without the alarm: no state read, no vibration
        RuntimeData.getInstance().saveState((short) 0x0128);
        RuntimeData.getInstance().saveConnect(true);
        // Two or more distance reads prove that the loop ran at least twice, so an absent state
        // read is not just because too few ticks happened.
        TestSupport.waitFor(() -> recorder.values("type_distance").size() >= 2);
        TestSupport.idle(5000);
        assertTrue(recorder.values("type_temperature").size() > 0);
        assertEquals(0, recorder.values("type_state").size());
        assertNull(vibrator().getPattern());

        // unknown again: the state is read on each tick, and the 0x7fff sentinel (bit 10 set)
        // does not vibrate
        RuntimeData.getInstance().saveState((short) 0x7fff);
        TestSupport.waitFor(() -> recorder.values("type_state").size() >= 2);
        // The first read returns 0x0128 from the scooter, which lacks bit 10 (0x0400), so the
        // pattern stays null even though the saved sentinel had that bit.
        assertEquals((short) 0x0128, recorder.values("type_state").get(0));
        assertNull(vibrator().getPattern());
    }

    @Test
    public void destroyedServiceStopsPolling() throws Exception {
        TestSupport.waitFor(() -> recorder.values("type_distance").size() >= 1);
        controller.destroy();
        // This is real time for a tick on a worker thread. idle(0) then delivers any posts it
        // made, so clearing afterwards drops them.
        Thread.sleep(200); // a tick already running ends
        TestSupport.idle(0);
        recorder.events.clear();
        Thread.sleep(2500);
        // The waits cover both real time and simulated looper time, so zero events means that
        // neither kind of timer fires after destroy.
        TestSupport.idle(6000);
        assertEquals(0, recorder.events.size());
    }
}
