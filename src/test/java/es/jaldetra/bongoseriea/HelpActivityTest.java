/*
 * Tests that the help item in ControlActivity's toolbar opens HelpActivity, and that each help row
 * starts exactly one activity: a VIEW intent with the row's link, or, for the phone row, a DIAL
 * intent with a tel: number. The DIAL intent is sent only after some activity on the device
 * accepts tel: dials; before that, the tap starts nothing. The tap helper empties the
 * started-activity queue, clicks, and asserts that at most one start followed.
 */
package es.jaldetra.bongoseriea;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import es.jaldetra.bongoseriea.ui.ControlActivity;
import es.jaldetra.bongoseriea.ui.HelpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static es.jaldetra.bongoseriea.TestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = TestSupport.reset();
    }

    /** Taps the row and returns the one activity it started (null for none). */
    private Intent tap(Activity activity, int id) {
        // The empty loop drains starts that were queued earlier, so the intent read after the
        // click comes from this tap.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        activity.findViewById(id).performClick();
        idle(100);
        Intent started = shadowOf(app).getNextStartedActivity();
        // A second start here would fail the test, which keeps each row to a single intent.
        assertNull(shadowOf(app).getNextStartedActivity());
        return started;
    }

    private static void assertView(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void helpRowsOpenTheirLinksAndTheDialer() {
        // the help item of the dashboard's toolbar opens the help screen
        Activity control = Robolectric.buildActivity(ControlActivity.class).setup().get();
        // Drains the starts from ControlActivity's setup, so the next intent read comes from the
        // menu click.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        assertTrue(shadowOf(control).clickMenuItem(R.id.action_help));
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();

        assertView("https://support.example.com/faq", tap(activity, R.id.layout_faq_device));
        assertView("https://support.example.com/feedback", tap(activity, R.id.layout_mail));
        assertView("https://support.example.com/", tap(activity, R.id.layout_help));
        // no dialer on the device: the tap does nothing
        assertNull(tap(activity, R.id.layout_phone));

        // A dialer is registered with a DIAL, DEFAULT, tel filter. Without CATEGORY_DEFAULT an
        // implicit DIAL intent would not resolve to it.
        ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Dial");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_DIAL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("tel");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, filter);
        Intent dial = tap(activity, R.id.layout_phone);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+1-555-0100", dial.getDataString());
    }
}
