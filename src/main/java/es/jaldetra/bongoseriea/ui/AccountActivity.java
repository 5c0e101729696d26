/*
 * Profile screen. It shows the signed-in user's email, the app version and the card of the bonded
 * device. It also handles sign-out, profile editing, help, and connecting to the stored device.
 * Opening device settings or scanning first requires location permission through EasyPermissions.
 * Between onStart and onStop the activity listens on EventBus for BLE events and saves their
 * values in RuntimeData. On a successful connection it starts AppStateService while the app state
 * is 3, or shows a warning and disconnects when the state is 0.
 */
package es.jaldetra.bongoseriea.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.hypertrack.hyperlog.HyperLog;

import es.jaldetra.bongoseriea.Constants;
import es.jaldetra.bongoseriea.R;
import es.jaldetra.bongoseriea.bean.BleEvent;
import es.jaldetra.bongoseriea.bean.RuntimeData;
import es.jaldetra.bongoseriea.ble.BluetoothHandler;
import es.jaldetra.bongoseriea.service.AppStateService;
import es.jaldetra.bongoseriea.ui.auth.LoginActivity;
import es.jaldetra.bongoseriea.ui.auth.ProfileSettingActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class AccountActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Two request codes let EasyPermissions rerun only the annotated method whose request was
     * granted: settings for 11, scanning for 12.
     */
    private static final int REQUEST_PERMISSION_LOCATION = 11;
    private static final int REQUEST_PERMISSION_LOCATION2 = 12;
    @BindView(R.id.navigation)
    BottomNavigationView mNavigation;

    @BindView(R.id.tv_email)
    TextView mTvEmail;

    @BindView(R.id.btn_logout)
    MaterialButton mBtnLogout;

    @BindView(R.id.btn_edituser)
    MaterialButton mBtnEditUser;

    @BindView(R.id.layout_device)
    RelativeLayout mRlDevice;

    @BindView(R.id.layout_help)
    RelativeLayout mRlHelp;

    @BindView(R.id.tv_appversion)
    TextView mTvAppVersion;

    @BindView(R.id.iv_device_settings)
    ImageView mDeviceSetting;

    @BindView(R.id.iv_device_thumbnail)
    ImageView mDeviceThumbnail;

    @BindView(R.id.tv_model)
    TextView mTvModel;

    @BindView(R.id.iv_device_battery)
    ImageView mDeviceBattery;

    @BindView(R.id.layout_add)
    RelativeLayout mRlAdd;

    private FirebaseAuth mAuth;

    /**
     * Choosing control opens ControlActivity and finishes this screen, so switching tabs doesn't
     * stack activities. Profile returns true to keep its item selected, and any other item returns
     * false.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_control:
                    Intent intent = new Intent(AccountActivity.this, ControlActivity.class);
                    startActivity(intent);
                    finish(); //close this screen
                    return true;

                case R.id.navigation_profile:
                    return true;
            }
            return false;
        }
    };

    @Override
    public int getContentLayout() {
        return R.layout.activity_account;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come before any bound view is used below, or the views are still null.
        ButterKnife.bind(this);
        clearStatusBarColor();
        // [START initialize_auth]
        mAuth = FirebaseAuth.getInstance();
        // [END initialize_auth]

        FirebaseUser currentUser = mAuth.getCurrentUser();
        // Without a signed-in user the email view keeps its layout text and the title shows a
        // placeholder.
        if(currentUser != null) {
            String email = currentUser.getEmail();
            mTvEmail.setText(email);
            setTitle(email);
        } else {
            setTitle("unkown");
        }

        // The item is selected before the listener is attached, so this initial selection doesn't
        // run the navigation code.
        mNavigation.setSelectedItemId(R.id.navigation_profile);
        mNavigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        mTvAppVersion.setText(getVersion());
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Hides the help and save items if the menu built by the parent class contains them. The
        // null checks cover menus that lack those items.
        super.onCreateOptionsMenu(menu);

        if(menu != null) {
            MenuItem item = menu.findItem(R.id.action_help);
            if(item != null) {
                item.setVisible(false);
            }

            item = menu.findItem(R.id.action_save);
            if(item != null) {
                item.setVisible(false);
            }
        }

        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus delivers onBleEvent only while the screen is started. Pairing register with the
        // unregister in onStop prevents a double registration, which EventBus rejects.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on resume updates the device card after the user returns from scanning or
        // settings.
        showBondedDevice();
    }

    @OnClick(R.id.tv_email)
    void onClickTvEmail() {
    }

    @OnClick(R.id.btn_logout)
    void onClickBtnLogout() {
        if(mAuth != null) {
            mAuth.signOut();
        }
        HyperLog.d(TAG, "user signout.");

        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TASK with NEW_TASK empties the task, so Back from the login screen can't return to
        // screens of the signed-out user.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //clear all activities
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK); //clear all activities
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.btn_edituser)
    void onClickBtnEditUser() {
        Intent intent = new Intent(this, ProfileSettingActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.layout_device)
    void onClickRlDevice() {
        // When already connected the click only logs. Otherwise the progress dialog stays up until
        // onBleEvent receives the connect event and dismisses it.
        if(RuntimeData.getInstance().isConnect()) {
            HyperLog.d(TAG, "already connected");
        } else {
            String mac = RuntimeData.getInstance().getMacaddr();
            HyperLog.d(TAG, "connect to:" + mac);
            showProgressDialog(getString(R.string.device_connecting),true);
            BluetoothHandler.getInstance(getApplicationContext()).connect(mac);
        }
    }

    /**
     * If permission is missing, the click requests it. Once every permission is granted,
     * EasyPermissions calls this method again through the annotation, and the settings screen then
     * opens.
     */
    @AfterPermissionGranted(REQUEST_PERMISSION_LOCATION)
    @OnClick(R.id.iv_device_settings)
    void onClickDeviceSetting() {
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION};
        if (EasyPermissions.hasPermissions(this, perms)) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.location_permission),
                    REQUEST_PERMISSION_LOCATION, perms);
        }
    }

    @AfterPermissionGranted(REQUEST_PERMISSION_LOCATION2)
    @OnClick(R.id.layout_add)
    void onClickRlAdd() {
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION};
        if (EasyPermissions.hasPermissions(this, perms)) {
            Intent intent = new Intent(this, ScanningActivity.class);
            startActivity(intent);
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.location_permission),
                    REQUEST_PERMISSION_LOCATION2, perms);
        }
    }

    @OnClick(R.id.layout_help)
    void onClickRlHelp() {
        Intent intent = new Intent(this, HelpActivity.class);
        startActivity(intent);
    }

    /**
     * Builds "APP version " followed by the versionName of this package. If the package lookup
     * fails, it falls back to a fixed not-found text.
     */
    private String getVersion() {
        PackageManager pm = getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            String version = info.versionName;

            return ("APP version " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "APP version NOT FOUND";
    }

    public void showBondedDevice() {
        String btname = RuntimeData.getInstance().getBtname();
        // With no Bluetooth name (null or empty) the device card is hidden and the add row takes
        // the list background. Otherwise the card is shown with a dashed add row, and it displays
        // the nickname when one is set, or else the Bluetooth name.
        if(TextUtils.isEmpty(btname)) {
            mRlDevice.setVisibility(View.GONE);
            Drawable btnDrawable = getDrawable(R.drawable.bg_devicelist);
            mRlAdd.setBackground(btnDrawable);
        } else {
            mRlDevice.setVisibility(View.VISIBLE); //show the device

            Drawable btnDrawable = getDrawable(R.drawable.bg_button_dash);
            mRlAdd.setBackground(btnDrawable);

            String nickname = RuntimeData.getInstance().getCustname();
            if(TextUtils.isEmpty(nickname)) {
                mTvModel.setText(btname); //show the bluetooth name
            } else {
                mTvModel.setText(nickname);
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        HyperLog.e(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
    }

    /**
     * Forwarding the result lets EasyPermissions call onPermissionsGranted or onPermissionsDenied
     * and rerun the annotated method for the request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * MAIN thread mode makes the dialog and view calls below run on the UI thread, whichever
     * thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleEvent(BleEvent event) {
        HyperLog.v(TAG, "GET event: " + event.getOpt() + "-->" + event.getVal());

        if(event.getOpt().equals(Constants.BLE_EVENT_CONNECT)) {
            // The connect event must carry a Boolean, the state event a Short and the other events
            // Strings; any other value type makes these casts throw ClassCastException.
            boolean on = (boolean) event.getVal();
            dismissProgressDialog();
            if(on) {
                BluetoothHandler.getInstance(getApplicationContext()).readScooterState();

                showMessageDialog(R.mipmap.ic_tick_x_38, getString(R.string.device_connected), 2000);

                // State 3 starts AppStateService to look the device up in the license list. State
                // 0 warns and disconnects. State 1 needs no further step.
                if(RuntimeData.getInstance().getAppState() == 3) {// if not check the state yet, need to check...
                    Intent intent = new Intent(this, AppStateService.class);
                    startService(intent);
                } else if(RuntimeData.getInstance().getAppState() == 0) {
                    /* it is not the supported device!!! */
                    HyperLog.d(TAG, "Doesn't support " + RuntimeData.getInstance().getMacaddr());
                    showMessageDialog(R.mipmap.ic_alert_grey_copy_2, "Doesn't support this device!", 3000);
                    BluetoothHandler.getInstance(
                            getApplicationContext()).disconnect();
                }
            } else {
                HyperLog.e(TAG, "connect failed?");
            }

            // The outcome is saved for both success and failure, after the handling above.
            RuntimeData.getInstance().saveConnect(on);
        } else if(event.getOpt().equals(Constants.BLE_EVENT_STATE)) {
            short state = (short) event.getVal();
            // The short is widened to int before hex formatting, so a negative state is
            // sign-extended; for example 0x8000 as a short (-32768) logs as ffff8000.
            HyperLog.d(TAG, "got states intValue:0x" + Integer.toHexString(state));

            RuntimeData.getInstance().saveState(state);
        } else if(event.getOpt().equals(Constants.BLE_EVENT_MANUFACTURER)) {
            String propManufacturer = (String) event.getVal();
            HyperLog.d(TAG, "manufacture:" + propManufacturer);
            RuntimeData.getInstance().saveManufacture(propManufacturer);
        } else if(event.getOpt().equals(Constants.BLE_EVENT_FIRMWARE_REV)) {
            String firmware = (String) event.getVal();
            HyperLog.d(TAG, "firmware:" + firmware);
            RuntimeData.getInstance().saveFirmwareRevision(firmware);
        } else if(event.getOpt().equals(Constants.BLE_EVENT_MODEL)) {
            String model = (String) event.getVal();
            HyperLog.d(TAG, "model:" + model);
            RuntimeData.getInstance().saveModel(model);
        }

    }

}
