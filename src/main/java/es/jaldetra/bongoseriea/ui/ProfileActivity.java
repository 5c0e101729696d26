/*
 * Shows the signed-in Firebase user's email above a bottom navigation bar with the profile item
 * marked as selected. Tapping the control item opens ControlActivity, and tapping the profile item
 * opens AccountActivity. Both switches happen without a transition animation and finish this
 * screen, so it does not stay on the back stack. The selected item is set before the listener is
 * attached, so that preselection cannot itself trigger navigation.
 */
package es.jaldetra.bongoseriea.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import es.jaldetra.bongoseriea.R;

public class ProfileActivity extends BaseActivity {

    @BindView(R.id.tv_email)
    TextView mTvEmail;
    @BindView(R.id.navigation)
    BottomNavigationView mNavigation;

    private FirebaseAuth mAuth;

    /**
     * Returns true for the two handled ids so the bar marks the tapped item as selected. Any other
     * id returns false and nothing happens.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_control:
                    Intent ctrlIntent = new Intent(ProfileActivity.this, ControlActivity.class);
                    startActivity(ctrlIntent);

                    // remove transition between activities (animation effect)
                    overridePendingTransition(0, 0);
                    finish();
                    return true;

                case R.id.navigation_profile:
                    Intent accIntent = new Intent(ProfileActivity.this, AccountActivity.class);
                    startActivity(accIntent);

                    overridePendingTransition(0, 0);
                    finish();
                    return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        clearStatusBarColor();
        setTitle(R.string.title_activity_profile);
        setNavigationIcon(R.mipmap.ic_back_blue);

        // Initialize Firebase Auth
        mAuth = FirebaseAuth.getInstance();
        // getCurrentUser is null when nobody is signed in; the email view then keeps whatever text
        // the layout gives it.
        FirebaseUser user = mAuth.getCurrentUser();
        if (user != null) {
            mTvEmail.setText(user.getEmail());
        }

        // Must stay before the listener is set, or selecting the profile item here would start
        // AccountActivity and finish this screen at once.
        mNavigation.setSelectedItemId(R.id.navigation_profile);
        mNavigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_profile;
    }
}
