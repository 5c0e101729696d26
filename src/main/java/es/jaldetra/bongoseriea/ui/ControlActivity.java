/*
 * Main signed-in screen: ButterKnife binds the bottom navigation and the pager, the pager holds a
 * single ControlInfoFragment page, and choosing the profile item swaps this screen for
 * AccountActivity. DataSyncService is bound in onCreate and unbound in onDestroy, so the
 * connection spans the activity's life; mDataSyncService holds the service only while connected.
 * The title is rebuilt in every onStart.
 */
package es.jaldetra.bongoseriea.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.hypertrack.hyperlog.HyperLog;

import es.jaldetra.bongoseriea.R;
import es.jaldetra.bongoseriea.bean.RuntimeData;
import es.jaldetra.bongoseriea.service.DataSyncService;

/**
 * Signed-in home: the dashboard page (ControlInfoFragment) in a ViewPager, the bottom navigation,
 * and the DataSyncService polling the scooter while this screen exists.
 */
public class ControlActivity extends BaseActivity {
    @BindView(R.id.navigation)
    BottomNavigationView mNavigation;
    @BindView(R.id.viewpager)
    ViewPager vpPager;

    /**
     * Null before the connection is made, after a lost connection, and when the binder is not a
     * LocalBinder.
     */
    private DataSyncService mDataSyncService;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A host without a local service may hand over another binder (or none).
            if (service instanceof DataSyncService.LocalBinder) {
                mDataSyncService = ((DataSyncService.LocalBinder) service).getService();
                HyperLog.d(TAG, "DataSyncService connected");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Runs when the connection is lost unexpectedly, not as a result of unbindService.
            mDataSyncService = null;
        }
    };

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                // Already on this screen; returning true keeps the item selected.
                case R.id.navigation_control:
                    return true;
                case R.id.navigation_profile:
                    startActivity(new Intent(ControlActivity.this, AccountActivity.class));
                    // Finished so the two top-level screens replace each other instead of
                    // stacking.
                    finish();
                    return true;
            }
            // Returning false leaves the selection unchanged for any other item.
            return false;
        }
    };

    @Override
    public int getContentLayout() {
        return R.layout.activity_control;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        clearStatusBarColor();

        vpPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return new ControlInfoFragment();
            }

            @Override
            public int getCount() {
                return 1;
            }
        });

        // Selected before the listener is attached, so no navigation happens on start.
        mNavigation.setSelectedItemId(R.id.navigation_control);
        mNavigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // BIND_AUTO_CREATE starts the service if needed and keeps it alive while bound.
        bindService(new Intent(this, DataSyncService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The name can be changed in the settings, so it is read on every start.
        String name = RuntimeData.getInstance().getCustname();
        // Falls back from the custom name to the Bluetooth name to the app name; an empty custom
        // name and a null Bluetooth name give the app name.
        if (TextUtils.isEmpty(name)) {
            name = RuntimeData.getInstance().getBtname();
        }
        setTitle(TextUtils.isEmpty(name) ? getString(R.string.app_name) : name);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the bindService call in onCreate; unbinding a connection that was never bound
        // throws.
        unbindService(mServiceConnection);
        super.onDestroy();
    }
}
