/*
 * Shows a bundled privacy page in a WebView and sends each link the page tries to follow to
 * another app, so the view never navigates away. The page is chosen from the device's default
 * locale language. onCreate binds the view, configures its settings and client, and only then
 * loads the page, so the first load already uses them.
 */
package es.jaldetra.bongoseriea.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hypertrack.hyperlog.HyperLog;

import es.jaldetra.bongoseriea.R;

import java.util.Locale;

/**
 * A view for showing privacy contents.
 */
public class PrivacyActivity extends BaseActivity {
    /**
     * Filled by ButterKnife.bind in onCreate and null before that call.
     */
    @BindView(R.id.webview_privacy)WebView mWvPrivacy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before anything below touches mWvPrivacy, which is still null until the binding
        // fills it.
        ButterKnife.bind(this);
        clearStatusBarColor();// set transparent statusbar
        setTitle(R.string.title_activity_privacy);
        setNavigationIcon(R.mipmap.ic_back_blue);

        WebSettings webSettings = mWvPrivacy.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSettings.setSafeBrowsingEnabled(false);
        }

        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        mWvPrivacy.setWebViewClient(new PrivacyWebViewClient());
        // getLanguage returns a lowercase code such as "es" for a Spain locale; every other
        // language, for example "en" or "ca", gets the English page.
        if(getCurrentLauguage().equalsIgnoreCase("es")) {
            mWvPrivacy.loadUrl("file:///android_asset/privacy_es.html");
        }else {
            mWvPrivacy.loadUrl("file:///android_asset/privacy_en.html");
        }
    }

    private static String getCurrentLauguage() {
        return Locale.getDefault().getLanguage();
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_privacy;
    }

    /**
     * Returning true tells the WebView not to load the link itself. Each link becomes an
     * ACTION_VIEW intent instead, and if starting it throws, the failure is only logged and the
     * privacy page stays shown.
     */
    private class PrivacyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(intent);
            } catch (RuntimeException e) {
                // no app for the link, or a file link that may not leave the app
                HyperLog.e(TAG, "cannot open " + url + ": " + e);
            }
            return true;
        }
    }
}
