package es.jaldetra.bongoseriea.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.hypertrack.hyperlog.HyperLog;

/**
 * The phone's side of BLE: scans over the adapter's LE scanner and makes BluetoothPeripheral
 * connections, reporting both through a BluetoothCentralCallback (on the main thread).
 * The adapter is looked up on each use, so it follows the Bluetooth stack if that is replaced.
 */
@SuppressLint("MissingPermission")
public class BluetoothCentral {
    private static final String TAG = "BluetoothCentral";

    private final Context context;
    private final BluetoothCentralCallback callback;
    private boolean scanning = false;

    public BluetoothCentral(Context context, BluetoothCentralCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    private BluetoothAdapter getAdapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    /**
     * Scans for all peripherals; the callback filters them.
     */
    public void scanForPeripherals() {
        BluetoothAdapter adapter = getAdapter();
        BluetoothLeScanner scanner = (adapter == null || !adapter.isEnabled()) ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            HyperLog.e(TAG, "bluetooth is off, cannot scan");
            callback.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
            return;
        }
        if (scanning) return;
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        scanner.startScan(null, settings, scanCallback);
        scanning = true;
    }

    public void stopScan() {
        if (!scanning) return;
        scanning = false;
        BluetoothAdapter adapter = getAdapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner != null) scanner.stopScan(scanCallback);
    }

    /**
     * A new, unconnected peripheral object for the address (an upper-case MAC).
     */
    public BluetoothPeripheral getPeripheral(String address) {
        return new BluetoothPeripheral(context, getAdapter().getRemoteDevice(address));
    }

    public void connectPeripheral(BluetoothPeripheral peripheral, BluetoothPeripheral.Listener listener) {
        peripheral.connect(callback, listener);
    }

    public void cancelConnection(BluetoothPeripheral peripheral) {
        peripheral.disconnect();
    }

    // Scan results arrive on the main thread.
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (!scanning) return;
            callback.onDiscoveredPeripheral(new BluetoothPeripheral(context, result.getDevice()), result);
        }

        @Override
        public void onScanFailed(int errorCode) {
            scanning = false;
            callback.onScanFailed(errorCode);
        }
    };
}
