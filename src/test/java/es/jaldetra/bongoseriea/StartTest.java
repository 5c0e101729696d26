/*
 * Checks the launch route. SplashActivity finishes within 2 s of idling and starts the next screen
 * in a cleared task: Login when nobody is signed in, ControlActivity once a user has been created.
 * The signed-out test draws the login window into a bitmap with native graphics. It checks that
 * each input and link is shown, lies on screen with a non-zero size, carries the expected text or
 * hint, and has drawn pixels.
 */
package es.jaldetra.bongoseriea;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import es.jaldetra.bongoseriea.ui.ControlActivity;
import es.jaldetra.bongoseriea.ui.SplashActivity;
import es.jaldetra.bongoseriea.ui.auth.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the launcher splash routes a signed-out user to a drawn login screen, a signed-in one to the controls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    private android.app.Application app;

    @Before
    public void setUp() {
        app = TestSupport.reset();
    }

    /** Starts the launcher screen and returns the one it opens (the splash must finish itself). */
    private Intent splashNext() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.idle(2000);
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        // Requiring the clear-task flag means Back from the next screen cannot return to the
        // splash.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        return next;
    }

    @Test
    public void signedOutStartShowsDrawnLogin() {
        // Confirms the tests run under the app's own BongoApp application class.
        assertTrue(app instanceof BongoApp);
        Intent next = splashNext();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        TestSupport.idle(100);
        View root = login.getWindow().getDecorView();
        // The decor view is drawn into a bitmap of its own size after 100 ms of idling, by which
        // time layout has given it its dimensions.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        int[][] views = {{R.id.username, R.string.ui_hint_email}, {R.id.password, R.string.ui_hint_password},
                {R.id.cb_recordme, R.string.ui_remember_me}, {R.id.login, R.string.ui_login},
                {R.id.tv_forgotpassword, R.string.ui_forgot_password}, {R.id.tv_register, R.string.ui_register},
                {R.id.tv_privacypolicy, R.string.ui_privacy_policy}};
        for (int[] v : views) {
            TextView view = login.findViewById(v[0]);
            String name = app.getResources().getResourceEntryName(v[0]);
            assertTrue(name, view.isShown());
            Rect onScreen = new Rect();
            assertTrue(name, view.getGlobalVisibleRect(onScreen));
            assertTrue(name + " " + onScreen, onScreen.width() > 0 && onScreen.height() > 0);
            // Views with text are compared by their text and empty ones by their hint. For
            // example, the empty username field must show the ui_hint_email string.
            assertEquals(name, app.getString(v[1]), (view.length() > 0 ? view.getText() : view.getHint()).toString());
            assertTrue(name, painted(screen, onScreen)); // more than one colour inside its area
        }
        // The login button is filled with the theme's primary colour.
        Rect button = new Rect();
        login.findViewById(R.id.login).getGlobalVisibleRect(button);
        // Samples a point a tenth of the way across the button at mid height, away from the
        // centred label, so the colour read is the button fill.
        assertEquals(0xFF1565C0, screen.getPixel(button.left + button.width() / 10, button.centerY()));
    }

    /**
     * Treats the rectangle's top-left pixel as the background and returns true at the first pixel
     * that differs. An area of one flat colour returns false.
     */
    private static boolean painted(Bitmap screen, Rect r) {
        int background = screen.getPixel(r.left, r.top);
        for (int x = r.left; x < r.right; x++) {
            for (int y = r.top; y < r.bottom; y++) {
                if (screen.getPixel(x, y) != background) return true;
            }
        }
        return false;
    }

    @Test
    public void signedInStartOpensControls() {
        // Creating the user signs it in, which is what sends the splash to the controls instead of
        // Login.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("start.signedin@example.com", "secret1");
        Intent next = splashNext();
        assertEquals(ControlActivity.class.getName(), next.getComponent().getClassName());
        Activity control = Robolectric.buildActivity(ControlActivity.class, next).setup().get();
        TestSupport.idle(100);
        assertFalse(control.isFinishing());
    }
}
