/*
 * Robolectric tests for the login screen, run against FirebaseAuth. Small helpers type into
 * fields, click and then idle, and read the next started screen from the application shadow. The
 * first test walks through registering with remember-me, logging in with the remembered email, the
 * reset-mail toast and the privacy link. The second test checks that refused sign-ins leave the
 * screen as it was, and that unticking remember-me clears the stored username. A successful
 * sign-in shows as ControlActivity started with FLAG_ACTIVITY_CLEAR_TASK while the login activity
 * finishes.
 */
package es.jaldetra.bongoseriea;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import es.jaldetra.bongoseriea.ui.ControlActivity;
import es.jaldetra.bongoseriea.ui.PrivacyActivity;
import es.jaldetra.bongoseriea.ui.auth.LoginActivity;
import es.jaldetra.bongoseriea.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2 (log in, register, forgot password, remember me, privacy link) and logout from the account screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private Application app;

    @Before
    public void setUp() {
        // reset returns the application. The loop then drains any started activities already
        // queued, so next() only sees screens that the test itself opens.
        app = TestSupport.reset();
        while (shadowOf(app).getNextStartedActivity() != null) ;
    }

    private LoginActivity startLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Idles 100 ms after the click so that auth callbacks and toasts have landed before the caller
     * asserts.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        TestSupport.idle(100);
    }

    /** The next screen opened, as a class name, or null. */
    private String next() {
        // Each call takes one entry from the shadow's queue of started activities, so two calls
        // return two successive screens.
        Intent i = shadowOf(app).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    private void assertOpensControlsClearingTask(Activity login) {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(ControlActivity.class.getName(), i.getComponent().getClassName());
        // The call passes only when the clear-task flag is set and the login activity is also
        // finishing.
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerRememberLogInResetAndPrivacy() {
        String email = "login.new@example.com";
        LoginActivity login = startLogin();
        type(login, R.id.username, email);
        type(login, R.id.password, "secret1");
        // Ticking remember-me before registering is what makes the email come back pre-filled on
        // the next start below.
        click(login, R.id.cb_recordme);
        click(login, R.id.tv_register);
        assertOpensControlsClearingTask(login);
        assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());

        // Next time the remembered email is filled in and the box is ticked; only the password is typed.
        FirebaseAuth.getInstance().signOut();
        // A fresh login activity after signOut must read the remembered email back and show the
        // box ticked.
        login = startLogin();
        assertEquals(email, ((TextView) login.findViewById(R.id.username)).getText().toString());
        assertTrue(((CheckBox) login.findViewById(R.id.cb_recordme)).isChecked());
        type(login, R.id.password, "secret1");
        click(login, R.id.login);
        assertOpensControlsClearingTask(login);
        assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());

        FirebaseAuth.getInstance().signOut();
        login = startLogin();
        click(login, R.id.tv_forgotpassword);
        // Compared against the app's own string resource, so a change to the wording does not
        // break the test.
        assertEquals(app.getString(R.string.ui_reset_mail_sent), ShadowToast.getTextOfLatestToast());
        click(login, R.id.tv_privacypolicy);
        assertEquals(PrivacyActivity.class.getName(), next());
    }

    @Test
    public void refusedAndFailedSignInsStayOnLogin() {
        // Creates the account directly through FirebaseAuth, then signs out, so the screen starts
        // with a known user but no current session.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("login.known@example.com", "secret1");
        FirebaseAuth.getInstance().signOut();
        LoginActivity login = startLogin();

        type(login, R.id.username, "login.known@example.com");
        // Only the email is filled in, so both login and register are refused with the
        // empty-fields message.
        click(login, R.id.login);
        assertEquals(app.getString(R.string.ui_login_empty), ShadowToast.getTextOfLatestToast());
        click(login, R.id.tv_register);
        assertEquals(app.getString(R.string.ui_login_empty), ShadowToast.getTextOfLatestToast());

        // Every row reuses the same activity. After each row the loop asserts that no screen
        // opened, no user is signed in and the activity is not finishing.
        String[][] cases = {
                // email, password, what is clicked, message shown
                {"login.known@example.com", "wrong12", "login", "Wrong password."},
                {"login.known@example.com", "secret1", "register", "This email already has an account."},
                {"login.nobody@example.com", "", "forgot", "No account has this email."},
                {"", "", "forgot", app.getString(R.string.ui_email_empty)},
        };
        for (String[] c : cases) {
            type(login, R.id.username, c[0]);
            type(login, R.id.password, c[1]);
            // Maps the action name to the view to click; any name other than login or register
            // clicks forgot password.
            click(login, c[2].equals("login") ? R.id.login : c[2].equals("register") ? R.id.tv_register : R.id.tv_forgotpassword);
            // The email and action are joined into the failure message so that a failing row can
            // be identified.
            assertEquals(c[0] + "/" + c[2], c[3], ShadowToast.getTextOfLatestToast());
            assertNull(next());
            assertNull(FirebaseAuth.getInstance().getCurrentUser());
            assertFalse(login.isFinishing());
        }

        // Unticking remember me forgets the remembered email, also after a successful login.
        SPUtil.putData(Constants.PREF_LOGIN_USERNAME, "login.known@example.com");
        // The username was written straight into preferences above, as if remembered earlier,
        // before this screen starts.
        login = startLogin();
        click(login, R.id.cb_recordme);
        // The default "x" tells an empty stored value apart from a missing key: after unticking,
        // the key holds the empty string.
        assertEquals("", SPUtil.getData(Constants.PREF_LOGIN_USERNAME, "x"));
        type(login, R.id.password, "secret1");
        click(login, R.id.login);
        assertOpensControlsClearingTask(login);
        // A successful login with the box unticked does not write the email back.
        assertEquals("", SPUtil.getData(Constants.PREF_LOGIN_USERNAME, "x"));
    }
}
