/*
 * Checks that the privacy link on the login screen opens PrivacyActivity with the bundled HTML
 * page for the device language. Each test passes the expected asset name to openPrivacy, which
 * checks the loaded URL and then reads that same asset so the test can check its language tag and
 * heading.
 */
package es.jaldetra.bongoseriea;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import es.jaldetra.bongoseriea.ui.PrivacyActivity;
import es.jaldetra.bongoseriea.ui.auth.LoginActivity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: the privacy page opened from login is the one in the device's language (es, else en). */
@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {
    /**
     * Prefix of WebView URLs that point into the APK assets. Stripping its 22 characters turns the
     * loaded URL back into an AssetManager path, for example privacy_es.html.
     */
    private static final String ASSET = "file:///android_asset/";
    private Application app;

    @Before
    public void setUp() {
        // The loop after this drains intents that are already queued, so the
        // getNextStartedActivity call in openPrivacy sees only the one that the link click starts.
        app = TestSupport.reset();
        while (shadowOf(app).getNextStartedActivity() != null) ;
    }

    /** Opens the privacy page through login's link; returns the page's html after checking the loaded url. */
    private String openPrivacy(String page) throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_privacypolicy).performClick();
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), i.getComponent().getClassName());
        Activity privacy = Robolectric.buildActivity(PrivacyActivity.class, i).setup().get();
        assertEquals(app.getString(R.string.title_activity_privacy), privacy.getTitle().toString());
        WebView web = privacy.findViewById(R.id.webview_privacy);
        String url = shadowOf(web).getLastLoadedUrl();
        // The full URL must match exactly, so a page in the wrong language fails here before any
        // content is read.
        assertEquals(ASSET + page, url);
        try (InputStream in = app.getAssets().open(url.substring(ASSET.length()))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void englishDeviceGetsEnglishPage() throws Exception {
        String html = openPrivacy("privacy_en.html");
        assertTrue(html.contains("<html lang=\"en\">"));
        assertTrue(html.contains("Privacy policy"));
    }

    @Test
    @Config(qualifiers = "es-rMX")
    public void spanishDeviceGetsSpanishPage() throws Exception {
        String html = openPrivacy("privacy_es.html");
        assertTrue(html.contains("<html lang=\"es\">"));
        assertTrue(html.contains("Política de privacidad"));
    }
}
