/*
 * Robolectric tests of AppStateService's licence check. setUp empties the database and writes a
 * single licence entry. Each check then starts the service for one MAC and reads the integer
 * stored under that MAC in SPUtil. The expected values are 1 for the listed MAC, 0 for an unlisted
 * one, and nothing stored when the scooter is not connected.
 */
package es.jaldetra.bongoseriea;

import android.app.Application;
import android.content.Intent;

import com.google.firebase.database.FirebaseDatabase;

import es.jaldetra.bongoseriea.bean.DeviceState;
import es.jaldetra.bongoseriea.bean.RuntimeData;
import es.jaldetra.bongoseriea.service.AppStateService;
import es.jaldetra.bongoseriea.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static es.jaldetra.bongoseriea.TestSupport.idle;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AppStateServiceTest {
    private static final String LISTED = "C4:7F:51:0A:12:34";
    private static final String UNLISTED = "C4:7F:51:0A:99:99";
    private Application app;

    @Before
    public void setUp() {
        app = TestSupport.reset();
        FirebaseDatabase.getInstance().getReference().removeValue();
        // the licence list as the admin screen writes it: lics/<mac> = {macaddr, activate, comment}
        FirebaseDatabase.getInstance().getReference().child("lics").child(LISTED)
                .setValue(new DeviceState(LISTED, true, "add on 2024-01-01 00:00:00"));
    }

    /** Starts the service as the app does, with the scooter of this MAC connected or not. */
    private int stateAfterCheck(String mac, boolean connected) {
        RuntimeData.getInstance().saveMacaddr(mac);
        RuntimeData.getInstance().saveConnect(connected);
        Intent intent = new Intent(app, AppStateService.class);
        // Also makes the test check that the app's manifest declares the service.
        assertNotNull(app.getPackageManager().resolveService(intent, 0));
        Robolectric.buildService(AppStateService.class, intent).create().startCommand(0, 1);
        // Gives over a second of looper time for the query and the stored result to complete.
        idle(1100);
        // An Integer default makes SPUtil.getData read an int. The -1 default comes back when
        // nothing was stored under the MAC.
        return (Integer) SPUtil.getData(mac, -1);
    }

    @Test
    public void listedMacSetsAppStateOne() {
        assertEquals(1, stateAfterCheck(LISTED, true));
    }

    @Test
    public void unlistedMacSetsZeroAndNoCheckWithoutConnection() {
        assertEquals(0, stateAfterCheck(UNLISTED, true));
        // not connected: no query, nothing stored
        assertEquals(-1, stateAfterCheck(LISTED, false));
    }
}
