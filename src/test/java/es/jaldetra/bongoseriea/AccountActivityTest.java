/*
 * Robolectric tests of AccountActivity. The first test signs in a user and stores a device, then
 * checks the shown email, version and device name and connecting by tapping the device row. It
 * also checks the screens opened by add, settings and help, and logout back to LoginActivity. The
 * second test checks when the device row is hidden or shows the nickname, that a tap while
 * connected starts nothing, and that settings and add request location permission when it is
 * denied.
 */
package es.jaldetra.bongoseriea;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import es.jaldetra.bongoseriea.bean.RuntimeData;
import es.jaldetra.bongoseriea.host.Scooter;
import es.jaldetra.bongoseriea.ui.AccountActivity;
import es.jaldetra.bongoseriea.ui.HelpActivity;
import es.jaldetra.bongoseriea.ui.ScanningActivity;
import es.jaldetra.bongoseriea.ui.SettingsActivity;
import es.jaldetra.bongoseriea.ui.auth.LoginActivity;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {
    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private static String text(AccountActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the view and returns the class name of the screen it opened. */
    private static String click(AccountActivity a, int id) {
        a.findViewById(id).performClick();
        TestSupport.idle(100); // ButterKnife takes one click per frame
        // getNextStartedActivity returns null when the click started nothing, so such a click
        // fails here with an exception.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsAccountAndStoredDeviceConnectsOnTap() {
        // Creates the account and signs it in, which gives the screen an email to show.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("t3.account@bongo.test", "secret1");
        // The Scooter built here is the device the row tap connects to, as the later
        // scooter.isConnected() check shows.
        Scooter scooter = new Scooter();
        RuntimeData.getInstance().saveBtname("Bongo Serie A");
        RuntimeData.getInstance().saveMacaddr(Scooter.DEFAULT_MAC);
        AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertEquals("t3.account@bongo.test", text(a, R.id.tv_email));
        assertEquals("APP version 1.6", text(a, R.id.tv_appversion));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_device).getVisibility());
        assertEquals("Bongo Serie A", text(a, R.id.tv_model));

        // The tap shows a progress dialog. After 500 ms of idle time a dialog reading Connected
        // replaces it, and RuntimeData holds the connection flag plus the model and state read
        // from the scooter.
        a.findViewById(R.id.layout_device).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        TestSupport.idle(500);
        assertFalse(progress.isShowing());
        assertEquals("Connected", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(scooter.isConnected());
        assertTrue(RuntimeData.getInstance().isConnect());
        assertEquals("BONGO-A", RuntimeData.getInstance().getModel());
        assertEquals((short) 0x0128, RuntimeData.getInstance().getState());

        assertEquals(ScanningActivity.class.getName(), click(a, R.id.layout_add));
        assertEquals(SettingsActivity.class.getName(), click(a, R.id.iv_device_settings));
        assertEquals(HelpActivity.class.getName(), click(a, R.id.layout_help));
        // Logout does not go through click() because the intent's flags are checked too. The mask
        // check passes when both CLEAR_TASK and NEW_TASK are set, whatever other flags are
        // present.
        a.findViewById(R.id.btn_logout).performClick();
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        int clear = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
        assertEquals(clear, login.getFlags() & clear);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(a.isFinishing());
    }

    @Test
    public void deviceRowRulesAndPermissionGate() {
        // no stored device: the row is hidden
        AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.layout_device).getVisibility());

        // the nickname wins over the Bluetooth name; a tap while connected starts nothing
        RuntimeData.getInstance().saveBtname("Bongo Serie A");
        RuntimeData.getInstance().saveCustname("My Bongo");
        RuntimeData.getInstance().saveConnect(true);
        // A fresh activity is built so that it starts from the nickname and connection flag saved
        // just above.
        a = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertEquals("My Bongo", text(a, R.id.tv_model));
        a.findViewById(R.id.layout_device).performClick();
        // No dialog at all shows that the tap started no connect attempt.
        assertNull(ShadowDialog.getLatestDialog());

        // without location permission, settings and add ask for it instead of opening a screen
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Idle time between clicks, as in click(), so that each click is taken.
        TestSupport.idle(100);
        a.findViewById(R.id.iv_device_settings).performClick();
        // Each button asks for the permission with its own request code instead of opening its
        // screen.
        assertEquals(11, shadowOf(a).getLastRequestedPermission().requestCode);
        TestSupport.idle(100);
        a.findViewById(R.id.layout_add).performClick();
        assertEquals(12, shadowOf(a).getLastRequestedPermission().requestCode);
    }
}
