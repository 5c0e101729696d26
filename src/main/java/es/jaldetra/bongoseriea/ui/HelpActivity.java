/*
 * Shows a help screen of tappable rows that open a FAQ page, a feedback page, a phone dialer and a
 * support site through implicit intents. A hidden row leads to a debug-settings screen. onCreate
 * binds the views with ButterKnife, sets the title and back icon, and marks the profile tab as
 * selected on the bottom navigation. Only after that does it attach a listener that switches to
 * another screen. Choosing either handled tab starts the matching activity and finishes this one,
 * so the help screen is not left on the back stack.
 */
package es.jaldetra.bongoseriea.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;

import es.jaldetra.bongoseriea.R;

public class HelpActivity extends BaseActivity {
    @BindView(R.id.layout_faq_device)
    RelativeLayout mRlFaqDevice;
    @BindView(R.id.layout_mail)
    RelativeLayout mRlMail;
    @BindView(R.id.layout_phone)
    RelativeLayout mRlPhone;
    @BindView(R.id.layout_help)
    RelativeLayout mRlHelp;
    @BindView(R.id.layout_debugsetting)
    RelativeLayout mRlDebugSetting;
    @BindView(R.id.navigation)
    BottomNavigationView mNavigation;

    private FirebaseAuth mAuth;

    @Override
    public int getContentLayout() {
        return R.layout.activity_help;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @BindView fields and wires the @OnClick methods; the uses of mNavigation and
        // mRlDebugSetting below depend on this having run.
        ButterKnife.bind(this);

        clearStatusBarColor();

        setTitle(R.string.title_activity_help);
        setNavigationIcon(R.mipmap.ic_back_blue);

        // The profile item is selected before the listener is attached, so this selection in code
        // does not fire the listener and launch AccountActivity on start.
        mNavigation.setSelectedItemId(R.id.navigation_profile);
        mNavigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // INVISIBLE, rather than GONE, keeps the row's space in the layout.
        mRlDebugSetting.setVisibility(View.INVISIBLE);
    }

    // click events
    @OnClick(R.id.layout_faq_device)
    void onClickFaqDevice() {
        // The URL comes from a string resource; ACTION_VIEW lets whatever app handles that URI
        // open it.
        Uri url = Uri.parse(getString(R.string.faq_url));
        Intent intent = new Intent(Intent.ACTION_VIEW, url);
        startActivity(intent);
    }

    @OnClick(R.id.layout_mail)
    void onClickMail() {
        Uri uri = Uri.parse(getString(R.string.feedback_url));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @OnClick(R.id.layout_phone)
    void onClickPhone() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // Builds a tel: URI from the support-number resource; ACTION_DIAL only fills in the dialer
        // and does not place the call.
        intent.setData(Uri.parse("tel:" + getString(R.string.support_phone)));
        PackageManager packageManager = getPackageManager();
        // If no installed app can handle the dial intent, the tap does nothing.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent);
        }
    }

    @OnClick(R.id.layout_help)
    void onClickHelp() {
        Uri url = Uri.parse(getString(R.string.support_site));
        Intent intent = new Intent(Intent.ACTION_VIEW, url);
        startActivity(intent);
    }

    @OnClick(R.id.layout_debugsetting)
    void onClickDebugSetting() {
        startActivity(new Intent(this, DebugSettingActivity.class));
    }

    // bottom navigation view event
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            Intent intent = null;
            // Returns true only for the two handled tabs; any other id returns false, which tells
            // the view not to show that item as selected.
            switch (item.getItemId()) {
                case R.id.navigation_control:
                    intent = new Intent(HelpActivity.this, ControlActivity.class);
                    startActivity(intent);
                    finish();
                    return true;
                case R.id.navigation_profile:
                    intent = new Intent(HelpActivity.this, AccountActivity.class);
                    startActivity(intent);
                    finish();
                    return true;
            }
            return false;
        }
    };
}
