/*
 * Scans for a Bluetooth LE device on the linking screen and records what the connected device
 * reports. onStart registers for EventBus events and calls prepareForScan. That method checks in
 * turn for BLE support, an enabled adapter and location permission, and asks the user for
 * whichever is missing. Once all three hold, it starts a scan through BluetoothHandler and posts a
 * stop after SCAN_PERIOD. Events arrive in onBleEvent on the main thread, which saves connection,
 * state and device-information values into RuntimeData. onStop undoes onStart: it unregisters,
 * stops the scan and drops the pending stop.
 */
package es.jaldetra.bongoseriea.ui;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hypertrack.hyperlog.HyperLog;

import es.jaldetra.bongoseriea.Constants;
import es.jaldetra.bongoseriea.R;
import es.jaldetra.bongoseriea.bean.BleEvent;
import es.jaldetra.bongoseriea.bean.RuntimeData;
import es.jaldetra.bongoseriea.ble.BluetoothHandler;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class LinkingActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    @BindView(R.id.tv_model)
    TextView mTvModel;
    @BindView(R.id.tv_device_state)
    TextView mTvDeviceState;
    @BindView(R.id.tv_model2)
    TextView mTvModel2;
    @BindView(R.id.tv_device_state2)
    TextView mTvDeviceState2;
    @BindView(R.id.tv_model3)
    TextView mTvModel3;
    @BindView(R.id.tv_device_state3)
    TextView mTvDeviceState3;

    @BindView(R.id.layout_device)
    RelativeLayout mLayoutDevice;

    /**
     * Progress spinner in the toolbar; it is set in onCreateOptionsMenu and hidden by
     * runnableBleScan when the timed scan ends.
     */
    private MenuItem itemBtnProgress;
    private static final long SCAN_PERIOD = 10000; // 10 seconds
    /**
     * Static, so every instance shares one handler; onStop clears everything queued on it, not
     * just this instance's callback.
     */
    private static Handler mBleScanHandler = new Handler();
    private static final int REQUEST_PERMISSION_LOCATION = 1;

    @Override
    public int getContentLayout() {
        return R.layout.activity_linking;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        clearStatusBarColor();

        setTitle(R.string.title_activity_linking);
        setNavigationIcon(R.mipmap.ic_back_blue);

        // Only logs; the screen still carries on to onStart and prepareForScan.
        if(BluetoothAdapter.getDefaultAdapter() == null){
            HyperLog.e(TAG, "can not find bluetooth adapter!");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuItem menuItem;

        // Hides the help and save actions and shows the progress item, with a spinner layout as
        // its action view, while the scan runs.
        if(menu != null){
            menuItem = menu.findItem(R.id.action_help);
            if(menuItem != null) menuItem.setVisible(false);

            menuItem = menu.findItem(R.id.action_save);
            if(menuItem != null) menuItem.setVisible(false);

            itemBtnProgress = menu.findItem(R.id.action_progress);
            if(itemBtnProgress != null) {
                itemBtnProgress.setVisible(true);
                itemBtnProgress.setActionView(R.layout.actions_progressbar);
            }
        }

        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration comes before prepareForScan, so events posted once scanning starts are not
        // missed.
        EventBus.getDefault().register(this);
        prepareForScan();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        // Stops any scan still running; removeCallbacksAndMessages(null) then discards the pending
        // runnableBleScan so it cannot fire after the screen has stopped.
        BluetoothHandler.getInstance(getApplicationContext()).stopScan();

        if(mBleScanHandler != null)
            mBleScanHandler.removeCallbacksAndMessages(null);

        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleEvent(BleEvent event) {
        HyperLog.v(TAG, "GET event: " + event.getOpt() + "-->" + event.getVal());
        // The value's type depends on getOpt: Boolean for connect, Short for state and String for
        // the three device-information events; any other boxed type would throw ClassCastException
        // at the cast.
        if (event.getOpt().equals(Constants.BLE_EVENT_CONNECT)) {
            boolean isConnected = (boolean)event.getVal();
            // Only a connection triggers the state read, the dialog and the label update; a
            // disconnect is just saved to RuntimeData.
            if(isConnected){
                BluetoothHandler.getInstance(getApplicationContext()).readScooterState();
                showMessageDialog(R.mipmap.ic_tick_x_38, getString(R.string.device_connected), 2000);
                mTvDeviceState.setText(getString(R.string.device_connected));
            }
            RuntimeData.getInstance().saveConnect(isConnected);
        }else if (event.getOpt().equals(Constants.BLE_EVENT_STATE)) {
            short state = (short)event.getVal();
            // The short is widened to int with sign extension before formatting, so 0x0012 logs as
            // 0x12, while a negative value such as (short)0x8001 logs as 0xffff8001.
            HyperLog.d(TAG, "got states intValue:0x"+Integer.toHexString(state));
            RuntimeData.getInstance().saveState(state);
        }
        else if(event.getOpt().equals(Constants.BLE_EVENT_MANUFACTURER)) {
            String manufacture = (String) event.getVal();
            HyperLog.d(TAG, "manufacture:" + manufacture);
            RuntimeData.getInstance().saveManufacture(manufacture);
        }
        else if(event.getOpt().equals(Constants.BLE_EVENT_FIRMWARE_REV)) {
            String firmware = (String) event.getVal();
            HyperLog.d(TAG, "firmware:" + firmware);
            RuntimeData.getInstance().saveFirmwareRevision(firmware);
        }
        else if(event.getOpt().equals(Constants.BLE_EVENT_MODEL)) {
            String model = (String) event.getVal();
            HyperLog.d(TAG, "model:" + model);
            RuntimeData.getInstance().saveModel(model);
        }
    }

    @OnClick(R.id.layout_device)
    public void onClickLayoutDevice() {
        // Asks BluetoothHandler to read the battery; no branch in onBleEvent handles a battery
        // event.
        BluetoothHandler.getInstance(getApplicationContext()).readBattery();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This is the enable-Bluetooth request made in prepareForScan. Accepting starts the scan
        // (the prompt only pauses the screen); declining closes it, and the early return skips super.
        if (requestCode == Constants.ACTIVITY_REQUEST_ENABLE_BT && resultCode == RESULT_OK) prepareForScan();
        if (requestCode == Constants.ACTIVITY_REQUEST_ENABLE_BT && resultCode == RESULT_CANCELED) {
            Toast.makeText(LinkingActivity.this, getString(R.string.must_turnon_bluetooth), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Both permission callbacks only log; after a grant, the follow-up comes from the
        // @AfterPermissionGranted annotation on prepareForScan.
        HyperLog.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        HyperLog.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handing the results to EasyPermissions is what triggers onPermissionsGranted or
        // onPermissionsDenied. When every requested permission is granted, it also runs
        // prepareForScan again.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    // handler runs here
    private Runnable runnableBleScan = new Runnable() {
        @Override
        public void run() {
            HyperLog.d(TAG, "...Stopping BLE scan.");
            // Stops scanning after a pre-defined scan period.
            BluetoothHandler.getInstance(getApplicationContext()).stopScan();
            // Hiding the item ends the progress indication shown since onCreateOptionsMenu.
            itemBtnProgress.setVisible(false);
        }
    };

    /**
     * EasyPermissions calls this method again once every permission under
     * REQUEST_PERMISSION_LOCATION is granted, so a grant resumes the flow at the permission check.
     */
    @AfterPermissionGranted(REQUEST_PERMISSION_LOCATION)
    private void prepareForScan() {
        // Both coarse and fine location are required; hasPermissions is true only if each one is
        // granted.
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

        if (isBleSupported()){

            BluetoothAdapter bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            if(bluetoothAdapter.isEnabled()) {
                // Checks for location permission
                if (EasyPermissions.hasPermissions(LinkingActivity.this, perms)) {
                    BluetoothHandler.getInstance(getApplicationContext()).startScan();
                    // The stop is scheduled only when a scan actually starts; after SCAN_PERIOD,
                    // 10000 ms, runnableBleScan ends it.
                    mBleScanHandler.postDelayed(runnableBleScan, SCAN_PERIOD);
                }
                else{
                    // The string is the rationale shown for the request; the scan starts later
                    // only when the annotated re-run of this method reaches startScan.
                    EasyPermissions.requestPermissions(this, getString(R.string.location_permission), REQUEST_PERMISSION_LOCATION, perms);
                }
            }
            else {
                // The user's answer arrives in onActivityResult under this request code.
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, Constants.ACTIVITY_REQUEST_ENABLE_BT);
            }
        }
        else{
            Toast.makeText(LinkingActivity.this, "BLE is not supported", Toast.LENGTH_LONG).show();
            HyperLog.d(TAG, "BLE is not supported");
            // Without BLE the screen has nothing to do, so it closes after the toast.
            finish();
        }
    }

    // check if the device support BLE feature or not.
    private boolean isBleSupported(){
        // result ends up as the value of hasSystemFeature for FEATURE_BLUETOOTH_LE.
        boolean result = false;
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
            result = false;
        }
        else{
            result = true;
        }

        return result;
    }
}
