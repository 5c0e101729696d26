/*
 * Drives the account screens under Robolectric against FirebaseAuth: changing the email and
 * password, deleting the account, refusing bad input and cancelling, and the profile tab with its
 * bottom navigation. Each test first creates its own user, whom the screens then show and act on.
 * The click helpers idle 100 ms after each click so posted work has run before any assertion.
 * follow() turns the next queued intent into a built activity after checking its target. setUp
 * drains leftover intents so that every started-activity check sees only what the test caused.
 */
package es.jaldetra.bongoseriea;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;

import es.jaldetra.bongoseriea.ui.AccountActivity;
import es.jaldetra.bongoseriea.ui.ControlActivity;
import es.jaldetra.bongoseriea.ui.ProfileActivity;
import es.jaldetra.bongoseriea.ui.auth.ChangeEmailActivity;
import es.jaldetra.bongoseriea.ui.auth.ChangePasswordActivity;
import es.jaldetra.bongoseriea.ui.auth.LoginActivity;
import es.jaldetra.bongoseriea.ui.auth.ProfileSettingActivity;
import es.jaldetra.bongoseriea.utils.SPUtil;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13 (profile settings: change email, change password, delete account) and job 16 (profile tab screen). */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingActivityTest {
    private Application app;
    /**
     * The same default instance the activities use, so a user created here is the one the screens
     * show and change.
     */
    private final FirebaseAuth auth = FirebaseAuth.getInstance();

    @Before
    public void setUp() {
        app = TestSupport.reset();
        while (shadowOf(app).getNextStartedActivity() != null) ;
    }

    /**
     * Idling after the click lets toasts, dialogs and activity starts posted by the handler happen
     * before the caller asserts on them.
     */
    private static void click(View v) {
        v.performClick();
        TestSupport.idle(100);
    }

    private static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Fails if the next intent targets another class. Building the activity from that intent hands
     * its extras to onCreate.
     */
    private Activity follow(Class<? extends Activity> cls) {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Clicks the latest (iosdialog) dialog's button with exactly this text. */
    private static void clickDialogButton(String text) {
        // findViewsWithText matches substrings without regard to case, so the loop keeps only
        // views whose whole text equals the label. Otherwise a title or message that contains the
        // button word could be clicked too. Every exact match is clicked.
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (((TextView) v).getText().toString().equals(text)) click(v);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void changeEmailChangePasswordAndDeleteAccount() {
        auth.createUserWithEmailAndPassword("profile.old@example.com", "secret1");
        SPUtil.putData(Constants.PREF_LOGIN_USERNAME, "profile.old@example.com"); // Remember me was ticked
        Activity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        click(account, R.id.btn_edituser);
        // The controller is kept, not only the activity, so the profile screen can be paused and
        // stopped while the email screen is in front and later restarted and resumed.
        ActivityController<ProfileSettingActivity> controller = Robolectric.buildActivity(
                ProfileSettingActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ProfileSettingActivity profile = controller.get();
        assertEquals("profile.old@example.com", text(profile, R.id.username));

        click(profile, R.id.layout_change_email);
        controller.pause().stop();
        Activity email = follow(ChangeEmailActivity.class);
        type(email, R.id.et_new_email, "profile.new@example.com");
        click(email, R.id.btn_change_email);
        assertEquals(app.getString(R.string.ui_email_changed), ShadowToast.getTextOfLatestToast());
        assertTrue(email.isFinishing());
        // PREF_LOGIN_USERNAME held the old address, as it does when remember me is ticked, so a
        // successful change rewrites the remembered login too.
        assertEquals("profile.new@example.com", SPUtil.getData(Constants.PREF_LOGIN_USERNAME, ""));
        // The new address is checked only after restart().resume(), so the profile screen must
        // reload the username when it comes back to the front.
        controller.restart().resume();
        assertEquals("profile.new@example.com", text(profile, R.id.username));

        click(profile, R.id.layout_change_password);
        Activity password = follow(ChangePasswordActivity.class);
        type(password, R.id.et_new_password, "secret2");
        type(password, R.id.et_confirm_password, "secret2");
        click(password, R.id.btn_change_password);
        assertEquals(app.getString(R.string.ui_password_changed), ShadowToast.getTextOfLatestToast());
        assertTrue(password.isFinishing());
        // The account now answers to the new email and password only.
        assertFalse(auth.signInWithEmailAndPassword("profile.new@example.com", "secret1").isSuccessful());
        assertTrue(auth.signInWithEmailAndPassword("profile.new@example.com", "secret2").isSuccessful());

        click(profile, R.id.layout_del_account);
        // Deleting asks for confirmation first: nothing starts until the dialog's confirm button
        // is pressed.
        assertNull(shadowOf(app).getNextStartedActivity());
        clickDialogButton(app.getString(R.string.delete_confirm_yes));
        assertEquals(app.getString(R.string.delete_account_success), ShadowToast.getTextOfLatestToast());
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        // Masking with both flags and comparing to both fails if either flag is missing, so Login
        // must open in a fresh task with the old back stack cleared.
        int clear = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
        assertEquals(clear, i.getFlags() & clear);
        assertTrue(profile.isFinishing());
        // After deletion nobody is signed in, and even the latest password no longer signs in, so
        // the account itself is gone.
        assertNull(auth.getCurrentUser());
        assertFalse(auth.signInWithEmailAndPassword("profile.new@example.com", "secret2").isSuccessful());
    }

    @Test
    public void refusedChangesAndCancelledDeleteKeepTheAccount() {
        auth.createUserWithEmailAndPassword("profile.keep@example.com", "secret1");
        auth.createUserWithEmailAndPassword("profile.other@example.com", "secret1");

        Activity password = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // Each row holds the new password, the confirmation and the expected toast. Two empty
        // fields give the mismatch message, not a length message. Matching three-character
        // passwords get the literal six-character message, and none of the rows finishes the
        // screen.
        String[][] passwords = {
                {"secret2", "secret3", app.getString(R.string.ui_password_mismatch)},
                {"", "", app.getString(R.string.ui_password_mismatch)},
                {"abc", "abc", "The password needs at least 6 characters."},
        };
        for (String[] c : passwords) {
            // Resetting toasts for each row stops a toast from an earlier row from satisfying the
            // assertion.
            ShadowToast.reset();
            type(password, R.id.et_new_password, c[0]);
            type(password, R.id.et_confirm_password, c[1]);
            click(password, R.id.btn_change_password);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertFalse(password.isFinishing());
        }

        Activity email = Robolectric.buildActivity(ChangeEmailActivity.class).setup().get();
        // Each row holds the address and the expected toast. An empty address gets a resource
        // message, and an address that already belongs to one of the two created accounts is
        // refused as taken.
        String[][] emails = {
                {"", app.getString(R.string.ui_email_empty)},
                {"profile.keep@example.com", "This email already has an account."},
        };
        for (String[] c : emails) {
            ShadowToast.reset();
            type(email, R.id.et_new_email, c[0]);
            click(email, R.id.btn_change_email);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertFalse(email.isFinishing());
        }
        // Remember me was not ticked: the remembered email stays empty after a change.
        SPUtil.putData(Constants.PREF_LOGIN_USERNAME, "");
        type(email, R.id.et_new_email, "profile.moved@example.com");
        click(email, R.id.btn_change_email);
        assertTrue(email.isFinishing());
        // The default "x" makes the check meaningful: the stored value must be present and empty,
        // not merely missing.
        assertEquals("", SPUtil.getData(Constants.PREF_LOGIN_USERNAME, "x"));

        Activity profile = Robolectric.buildActivity(ProfileSettingActivity.class).setup().get();
        click(profile, R.id.layout_del_account);
        // Cancelling the delete dialog starts nothing and leaves the screen open. The account
        // still signs in under its moved address with the old password.
        clickDialogButton(app.getString(R.string.cancel));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(profile.isFinishing());
        assertTrue(auth.signInWithEmailAndPassword("profile.moved@example.com", "secret1").isSuccessful());
    }

    @Test
    public void profileTabShowsEmailWithBottomNavigation() {
        auth.createUserWithEmailAndPassword("profile.tab@example.com", "secret1");
        // The profile tab shows the signed-in email, keeps the bottom bar visible with its own
        // item selected, and starts no other screen on opening.
        Activity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("profile.tab@example.com", text(profile, R.id.tv_email));
        BottomNavigationView navigation = profile.findViewById(R.id.navigation);
        assertTrue(navigation.isShown());
        assertEquals(R.id.navigation_profile, navigation.getSelectedItemId());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Choosing the control tab starts ControlActivity and finishes this screen, so tabs
        // replace each other instead of stacking.
        click(navigation.findViewById(R.id.navigation_control));
        assertEquals(ControlActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(profile.isFinishing());
    }
}
