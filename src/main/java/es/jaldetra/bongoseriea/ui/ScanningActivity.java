/*
 * Scans for Bluetooth LE peripherals whose names contain one of the configured substrings, lists
 * them once per MAC address, and starts a connection through BluetoothHandler when one is tapped.
 * A scan starts in onStart and stops in onStop. A timeout runnable stops it after 15 seconds and
 * posts a scan-result event. Before scanning, the GPS provider, Bluetooth and both location
 * permissions are needed. A missing one opens the location settings, a Bluetooth enable request or
 * a permission request, and the scan is retried from onActivityResult, the Bluetooth state
 * receiver or @AfterPermissionGranted. Connection outcomes and device details arrive through
 * EventBus in onBleEvent and are saved in RuntimeData.
 */
package es.jaldetra.bongoseriea.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.lifecycle.Lifecycle;

import com.hypertrack.hyperlog.HyperLog;

import es.jaldetra.bongoseriea.Constants;
import es.jaldetra.bongoseriea.R;
import es.jaldetra.bongoseriea.adapter.DeviceAdapter;
import es.jaldetra.bongoseriea.bean.BleEvent;
import es.jaldetra.bongoseriea.bean.RuntimeData;
import es.jaldetra.bongoseriea.ble.BluetoothHandler;
import es.jaldetra.bongoseriea.ble.BluetoothProperties;
import es.jaldetra.bongoseriea.service.AppStateService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

@SuppressWarnings("deprecation")
public class ScanningActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 2;
    private static final int REQUEST_CODE_OPEN_GPS = 1;

    /**
     * 15 × 1000 = 15000 ms, the longest a scan runs before runnableBleScan ends it.
     */
    private static final long SCAN_TIMEOUT_MS = 15*1000;

    private DeviceAdapter mDeviceAdapter;
    private List<BluetoothProperties> mDeviceList;

    /**
     * Static, so it is shared by every instance of this activity; stopScan and onBleEvent remove
     * all its pending callbacks, not only this activity's timeout.
     */
    private static Handler mBleScanHandler = new Handler();
    private MenuItem itemBtnProgress;
    /**
     * mScanning is true only between a successful LE startScan and stopScan. mConnecting blocks
     * further connect attempts until a failed connect event clears it.
     */
    private boolean mScanning = false;
    private boolean mConnecting = false;

    /*
     *  Filter by peripheral name
     */
    private String[] scanPeripheralNames = new String[]{"BLE-SMART", "Bongo"};

    /**
     * Does nothing if the scan was already stopped. Otherwise it posts a false scan result, which
     * sends the user to LookingFailActivity when no device was found.
     */
    private Runnable runnableBleScan = new Runnable() {
        public void run() {
            if(mScanning) {
                stopScan();
                EventBus.getDefault().post(new BleEvent(Constants.BLE_EVENT_SCAN_RESULT, false));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clearStatusBarColor();// set transparent statusbar
        setTitle(R.string.title_activity_scanning);
        setNavigationIcon(R.mipmap.ic_back_blue);
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            HyperLog.e(TAG, "can not find bluetooth adapter!");
            return;
        }
        ListView deviceView = findViewById(R.id.device_list);
        mDeviceList = new ArrayList<BluetoothProperties>();
        mDeviceAdapter = new DeviceAdapter(this, R.layout.layout_device);
        deviceView.setAdapter(mDeviceAdapter);
        deviceView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Scanning is stopped before connecting, so no more devices are added while the
                // connect runs.
                if(mScanning) {
                    mScanning = false;
                    stopScan();
                }
                BluetoothProperties device = (BluetoothProperties) mDeviceAdapter.getItem(pos);
                if(device == null) {
                    HyperLog.e(TAG, "device is null,cannot link");
                    return;
                }
                // Once a connect has been started, later taps do nothing until it fails.
                if(!mConnecting) {
                    showProgressDialog(getString(R.string.device_connecting), true);
                    // The chosen device's name and MAC are stored in RuntimeData before the
                    // connect starts, so they are already saved when the connect event arrives.
                    RuntimeData.getInstance().saveBtname(device.getBtname());
                    RuntimeData.getInstance().saveMacaddr(device.getMacaddr());
                    HyperLog.d(TAG, "connect to:"+device.getMacaddr());
                    BluetoothHandler.getInstance(getApplicationContext()).connect(device.getMacaddr());
                    mConnecting = true;
                }
            }
        });

        // receiver for bluetooth state change
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Paired with unregisterReceiver in onDestroy, so the receiver lives as long as this
        // activity instance.
        registerReceiver(mBluetoothReceiver, filter);

        HyperLog.d(TAG,"found bonded device:"+RuntimeData.getInstance().getMacaddr());
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_scanning;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Hides the help and save actions and shows a spinner in the progress item.
        // itemBtnProgress stays null until this runs, and startScan and stopScan toggle it
        // afterwards.
        if(menu != null) {
            MenuItem itemHelp = menu.findItem(R.id.action_help);
            if(itemHelp != null) {
                itemHelp.setVisible(false);
            }
            MenuItem itemSave = menu.findItem(R.id.action_save);
            if(itemSave != null) {
                itemSave.setVisible(false);
            }
            itemBtnProgress = menu.findItem(R.id.action_progress);
            if(itemBtnProgress != null) {
                itemBtnProgress.setVisible(true);
                itemBtnProgress.setActionView(R.layout.actions_progressbar);
            }
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The isRegistered guard is needed because onStart runs again after every onStop.
        // Registering before startScan means the timeout's event has a subscriber.
        if(!EventBus.getDefault().isRegistered(this)) {EventBus.getDefault().register(this);}
        startScan();
    }

    @Override
    protected void onStop() {
        if(EventBus.getDefault().isRegistered(this)) {EventBus.getDefault().unregister(this);}
        // Scanning is stopped whenever the screen is not visible; onStart begins a fresh scan on
        // return.
        if(mScanning) {	stopScan(); }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mBluetoothReceiver);
        super.onDestroy();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        HyperLog.d(TAG, "onPermissionsGranted:" + requestCode + ":" +list.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        HyperLog.e(TAG, "onPermissionsDenied:" + requestCode + ":" +list.size());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions. It reports to onPermissionsGranted or
        // onPermissionsDenied, and once every permission for REQUEST_CODE_PERMISSION_LOCATION is
        // granted it reruns startScan through the annotation.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @SuppressLint("MissingPermission")
    @AfterPermissionGranted(REQUEST_CODE_PERMISSION_LOCATION)
    private void startScan() {
        // hasPermissions below needs both of these granted, not just one.
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

        // Each start empties the list, so a restarted scan shows only devices seen in this run.
        // The adapter is handed the same list object.
        mDeviceList.clear();
        mDeviceAdapter.setData(mDeviceList);

        HyperLog.d(TAG, "Starting BLE scan." );
        // Checked before Bluetooth. After opening the location settings the method returns, and
        // onActivityResult with REQUEST_CODE_OPEN_GPS calls startScan again.
        if (!checkGPSIsOpen()) {
            HyperLog.e(TAG,"location provider error.");
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent,REQUEST_CODE_OPEN_GPS);
            return;
        }

        BluetoothManager btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = btManager.getAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // This result is not handled in onActivityResult. The scan restarts when
            // mBluetoothReceiver sees STATE_ON.
            startActivityForResult(enableBtIntent, Constants.ACTIVITY_REQUEST_ENABLE_BT);
        } else {
            if(EasyPermissions.hasPermissions(this,perms) && checkGPSIsOpen()) {
                ScanSettings scanSettings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .build();
                // An empty filter list reports every advertiser; name filtering happens in
                // mScanCallback.
                List<ScanFilter> scanFilters = new ArrayList<>();
                bluetoothAdapter.getBluetoothLeScanner().startScan(scanFilters , scanSettings, mScanCallback);
                mScanning = true;
                // A stop hid the progress item; it shows again while this scan runs.
                if(itemBtnProgress != null) itemBtnProgress.setVisible(true);
                // The timeout is posted once per started scan and removed by stopScan or by a
                // scan-result event.
                mBleScanHandler.postDelayed(runnableBleScan, SCAN_TIMEOUT_MS);
            }else{
                EasyPermissions.requestPermissions(this, getString(R.string.location_permission), REQUEST_CODE_PERMISSION_LOCATION, perms);
            }
        }
    }

    @SuppressLint("MissingPermission")
    void stopScan() {
        HyperLog.d(TAG, "Stopping BLE scan.");
        // Clearing the flag first means a timeout runnable that still fires finds mScanning false
        // and does nothing.
        mScanning = false;
        BluetoothManager btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // With Bluetooth off there is no LE scanner, and no scan left to stop.
        if(btManager != null && btManager.getAdapter().getBluetoothLeScanner() != null) {
            btManager.getAdapter().getBluetoothLeScanner().stopScan(mScanCallback);
        }
        itemBtnProgress.setVisible(false);
        if(mBleScanHandler != null) {
            // Passing null removes every pending runnable and message on the shared handler,
            // including the scan timeout.
            mBleScanHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Adds a device only if no listed device has the same MAC, compared case-insensitively, so
     * "AA:BB" and "aa:bb" count as one device. Both branches end the same way, with the list set
     * on the adapter and a redraw requested. The first sighting is the one kept.
     */
    private void addDevice2List(BluetoothProperties procDevice) {
        int size = mDeviceList.size();

        if(size == 0) {
            mDeviceList.add(procDevice);
            mDeviceAdapter.setData(mDeviceList);
            mDeviceAdapter.notifyDataSetChanged();
        } else {
            for(int i=0; i<size; i++) {
                if(procDevice.getMacaddr().equalsIgnoreCase(mDeviceList.get(i).getMacaddr())) {
                    return;
                }
            }
            mDeviceList.add(procDevice);
            mDeviceAdapter.setData(mDeviceList);
            mDeviceAdapter.notifyDataSetChanged();
        }
    }

    // Device scan callback.
    ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // getName can be null for devices that advertise no name, hence the check below.
            String btName = result.getDevice().getName();
            // Ignore devices with empty name
            if (null != btName && !btName.isEmpty()) {
                HyperLog.d(TAG, "found:"+btName+" mac:"+result.getDevice().getAddress());
                // The loop does not stop after a match. A name such as "Bongo BLE-SMART" is passed
                // twice, but the MAC check in addDevice2List keeps just one entry.
                for(String name : scanPeripheralNames) {
                    if(btName.contains(name)) {
                        BluetoothProperties properties = new BluetoothProperties();
                        properties.setBtname(btName);
                        properties.setMacaddr(result.getDevice().getAddress());
                        // Only the RSSI from the first sighting is kept, since later results for
                        // the same MAC are dropped.
                        properties.setRssi(result.getRssi());
                        addDevice2List(properties);
                    }
                }
            }
        }
    };

    // receiver for bluetooth state change
    private BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The default 0 is not STATE_ON, so an intent without the extra is ignored.
            // In the background nothing starts: onStart scans when the screen is back.
            int status = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            if (status == BluetoothAdapter.STATE_ON && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                startScan();
            }
        }
    };

    /**
     * Runs on the main thread, so dialogs and the list can be updated here. Each event's value is
     * cast to the type its opt implies, and a different type throws ClassCastException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleEvent(final BleEvent event) {
        HyperLog.v(TAG, "GET event: "+event.getOpt()+"-->"+event.getVal());
        if(event.getOpt().equals(Constants.BLE_EVENT_CONNECT)) {
            boolean isConnect = (boolean) event.getVal();
            dismissProgressDialog();
            if(isConnect) {
                BluetoothHandler.getInstance(getApplicationContext()).readScooterState();
                showMessageDialog(R.mipmap.ic_tick_x_38, getString(R.string.device_connected), 2000);
                // App state 3 starts AppStateService. State 0 means the device is unsupported, so
                // a warning is shown and the device is disconnected. Any other state does neither.
                if(RuntimeData.getInstance().getAppState() == 3) {
                    startService(new Intent(this, AppStateService.class));
                } else if(RuntimeData.getInstance().getAppState() == 0) {
                    HyperLog.d(TAG, "Doesn't support " + RuntimeData.getInstance().getMacaddr());
                    showMessageDialog(R.mipmap.ic_alert_grey_copy_2,"Doesn't support this device!",3000);
                    BluetoothHandler.getInstance(getApplicationContext()).disconnect();
                }
            } else {
                //connect failed
                HyperLog.e(TAG, "connect failed?");
                // A tap may try again.
                mConnecting = false;
            }
            // The outcome is saved for success and failure alike, so RuntimeData reflects the
            // latest attempt.
            RuntimeData.getInstance().saveConnect(isConnect);

        } else if(event.getOpt().equals(Constants.BLE_EVENT_SCAN_RESULT)) {
            boolean val = (boolean) event.getVal();
            // A result has arrived, so the pending timeout is cancelled.
            if(mBleScanHandler != null) {
                mBleScanHandler.removeCallbacksAndMessages(null);
            }
            // Only a false result with an empty list leads to the failure screen. For example, a
            // timeout after 15 s with no devices opens LookingFailActivity and finishes this
            // screen; with devices listed it only logs.
            if(!val && mDeviceList.isEmpty()) {
                startActivity(new Intent(this, LookingFailActivity.class));
                finish();
            } else {
                HyperLog.d(TAG, "scan timeout");
            }
        } else if(event.getOpt().equals(Constants.BLE_EVENT_DISCOVERED)) {
            BluetoothProperties properties = (BluetoothProperties ) event.getVal();
            addDevice2List(properties);

        } else if(event.getOpt().equals(Constants.BLE_EVENT_STATE)) {
            // Integer.toHexString sign-extends negative shorts, so a value of (short) 0x8001 is
            // logged as ffff8001.
            short v= (short) event.getVal();
            HyperLog.d(TAG, "got states intValue:0x"+Integer.toHexString(v));
            RuntimeData.getInstance().saveState(v);

        } else if(event.getOpt().equals(Constants.BLE_EVENT_MANUFACTURER)) {
            String v= (String) event.getVal();
            HyperLog.d(TAG, "manufacture:"+v);
            RuntimeData.getInstance().saveManufacture(v);

        } else if(event.getOpt().equals(Constants.BLE_EVENT_FIRMWARE_REV)) {
            String v= (String) event.getVal();
            HyperLog.d(TAG, "firmware:"+v);
            RuntimeData.getInstance().saveFirmwareRevision(v);

        } else if(event.getOpt().equals(Constants.BLE_EVENT_MODEL)) {
            String v= (String) event.getVal();
            HyperLog.d(TAG, "model:"+v);
            RuntimeData.getInstance().saveModel(v);
        }
    }

    /**
     * 检查GPS是否打开
     */
    private boolean checkGPSIsOpen() {
        // Only the GPS provider counts; having just the network location provider enabled still
        // returns false.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null)
            return false;
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the location-settings request is handled here. The Bluetooth enable result is
        // ignored, and the scan restarts through mBluetoothReceiver instead.
        switch (requestCode) {
            case REQUEST_CODE_OPEN_GPS:
                if (checkGPSIsOpen()) {
                    startScan();
                } else {
                    HyperLog.e(TAG,"onActivityResult:location provider error.");
                    showToast(getString(R.string.location_permission));
                }
                break;
        }
    }
}
