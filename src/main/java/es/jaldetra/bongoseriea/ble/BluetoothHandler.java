/*
 * Public calls either hop onto the main thread or go through the peripheral's own command queue.
 * Results come back through two callbacks: centralCallback for scan results and connection
 * changes, and peripheralListener for characteristic values. The field peripheral is the one
 * connection in use; each callback compares its peripheral with it and ignores any other, so late
 * events from a dropped connection never reach EventBus. Connection changes update RuntimeData
 * before type_connect is posted, and seeing the MAC that RuntimeData holds during a scan connects
 * to that scooter.
 */
package es.jaldetra.bongoseriea.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hypertrack.hyperlog.HyperLog;

import es.jaldetra.bongoseriea.Constants;
import es.jaldetra.bongoseriea.bean.BleEvent;
import es.jaldetra.bongoseriea.bean.RuntimeData;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's single link to the scooter. It scans, connects (one scooter at a time), reads and
 * writes the scooter's characteristics and posts every result on EventBus as a BleEvent.
 * Multi-byte values are little-endian unsigned integers.
 */
public class BluetoothHandler {
    private static final String TAG = "BluetoothHandler";

    // Device Information service (Bluetooth SIG)
    public static final UUID DIS_SERVICE_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID MODEL_NUMBER_UUID = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    public static final UUID FIRMWARE_REVISION_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public static final UUID MANUFACTURER_NAME_UUID = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");

    // Scooter service
    public static final UUID SCOOTER_SERVICE_UUID = UUID.fromString("b0e60001-5c1d-4a8e-9f3b-3d2a7c1e0b10");
    /** uint16 state word (bits in Constants.BLE_STATE_BIT_*), read and write */
    public static final UUID STATE_UUID = UUID.fromString("b0e60002-5c1d-4a8e-9f3b-3d2a7c1e0b10");
    /** uint16 controller thermistor resistance in ohms (10000 at 25 C), read */
    public static final UUID TEMPERATURE_UUID = UUID.fromString("b0e60003-5c1d-4a8e-9f3b-3d2a7c1e0b10");
    /** uint32 total distance in 0.1 km, read */
    public static final UUID DISTANCE_UUID = UUID.fromString("b0e60004-5c1d-4a8e-9f3b-3d2a7c1e0b10");
    /** uint16 battery voltage in 0.1 V, read */
    public static final UUID BATTERY_UUID = UUID.fromString("b0e60005-5c1d-4a8e-9f3b-3d2a7c1e0b10");
    /** uint8 battery level 1..5, read */
    public static final UUID BATTERY_LEVEL_UUID = UUID.fromString("b0e60006-5c1d-4a8e-9f3b-3d2a7c1e0b10");
    /** uint16 speed in 0.1 km/h, notify */
    public static final UUID SPEED_UUID = UUID.fromString("b0e60007-5c1d-4a8e-9f3b-3d2a7c1e0b10");

    /**
     * A scan result counts as a scooter when its advertised name contains either string; the test
     * is a case-sensitive substring match.
     */
    private static final String[] SCOOTER_NAMES = {"BLE-SMART", "Bongo"};

    private static BluetoothHandler instance;

    private final Context context;
    private final BluetoothCentral central;
    // the connection in use (connecting or connected), null when there is none
    private volatile BluetoothPeripheral peripheral;

    /**
     * One handler per application (a test host may create a new application per run).
     */
    public static synchronized BluetoothHandler getInstance(Context context) {
        // Application contexts are compared, so a handler built for another application is
        // replaced rather than reused.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new BluetoothHandler(context.getApplicationContext());
        }
        return instance;
    }

    private BluetoothHandler(Context context) {
        this.context = context;
        central = new BluetoothCentral(context, centralCallback);
    }

    private static void runOnMain(Runnable r) {
        // A new Handler on each call, but all of them post to the same main looper, so runnables
        // still run in the order they were posted.
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static void post(String opt, Object val) {
        EventBus.getDefault().post(new BleEvent(opt, val));
    }

    /**
     * Connects to the scooter with this MAC, dropping any other connection. The result comes as a
     * type_connect event; once connected, model, manufacturer and firmware follow.
     */
    public void connect(final String mac) {
        runOnMain(() -> {
            // The old connection is cancelled and forgotten first, so its later callbacks fail the
            // p != peripheral test and cannot overwrite the new state.
            if (peripheral != null) central.cancelConnection(peripheral);
            peripheral = null;
            // An invalid MAC posts type_connect false with no attempt made; any earlier connection
            // has already been dropped above.
            if (mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
                HyperLog.e(TAG, "bad mac:" + mac);
                setConnected(false);
                return;
            }
            HyperLog.d(TAG, "connect " + mac);
            peripheral = central.getPeripheral(mac);
            central.connectPeripheral(peripheral, peripheralListener);
        });
    }

    public void disconnect() {
        runOnMain(() -> {
            // This only cancels; the field is cleared later, when the disconnect or
            // failed-connection callback arrives.
            if (peripheral != null) central.cancelConnection(peripheral);
        });
    }

    /**
     * Scooters found are posted as type_discovered; finding the paired scooter connects to it.
     */
    public void startScan() {
        runOnMain(central::scanForPeripherals);
    }

    public void stopScan() {
        runOnMain(central::stopScan);
    }

    public void readScooterState() {
        read(SCOOTER_SERVICE_UUID, STATE_UUID);
    }

    public void writeScooterState(short state) {
        // Local copy, so the field cannot become null between the check and the call.
        BluetoothPeripheral p = peripheral;
        if (p != null) {
            // Low byte first: e.g. state 0x0102 is sent as 02 01.
            p.writeCharacteristic(SCOOTER_SERVICE_UUID, STATE_UUID, new byte[]{(byte) state, (byte) (state >> 8)});
        }
    }

    public void readTemperature() {
        read(SCOOTER_SERVICE_UUID, TEMPERATURE_UUID);
    }

    public void readDistance() {
        read(SCOOTER_SERVICE_UUID, DISTANCE_UUID);
    }

    /** Battery voltage in 0.1 V, posted as type_battery. */
    public void readBattery() {
        read(SCOOTER_SERVICE_UUID, BATTERY_UUID);
    }

    /** Battery level 1..5, posted as type_batt_lvl. */
    public void readBatteryLevel() {
        read(SCOOTER_SERVICE_UUID, BATTERY_LEVEL_UUID);
    }

    public void readFirmwareRevision() {
        read(DIS_SERVICE_UUID, FIRMWARE_REVISION_UUID);
    }

    private void read(UUID service, UUID characteristic) {
        BluetoothPeripheral p = peripheral;
        // With no connection the request is dropped and no event is posted.
        if (p != null) p.readCharacteristic(service, characteristic);
    }

    private void setConnected(boolean connected) {
        // RuntimeData is updated first, then the event is posted.
        RuntimeData.getInstance().saveConnect(connected);
        post(Constants.BLE_EVENT_CONNECT, connected);
    }

    /**
     * e.g. {0x10, 0x27} gives 10000. An empty array gives 0, and bytes after the fourth are
     * ignored.
     */
    private static int uint(byte[] value) {
        int v = 0;
        for (int i = 0; i < value.length && i < 4; i++) {
            v |= (value[i] & 0xff) << (8 * i);
        }
        return v;
    }

    private final BluetoothPeripheral.Listener peripheralListener = (p, uuid, value) -> {
        // Values from a connection that is no longer current are dropped.
        if (p != peripheral) return;
        if (STATE_UUID.equals(uuid)) {
            // Narrowed to 16 bits, so the state arrives as a Short, the same type
            // writeScooterState takes.
            post(Constants.BLE_EVENT_STATE, (short) uint(value));
        } else if (TEMPERATURE_UUID.equals(uuid)) {
            post(Constants.BLE_EVENT_TEMPERATURE, uint(value));
        } else if (DISTANCE_UUID.equals(uuid)) {
            post(Constants.BLE_EVENT_DISTANCE, uint(value));
        } else if (BATTERY_UUID.equals(uuid)) {
            post(Constants.BLE_EVENT_BATTERY, uint(value));
        } else if (BATTERY_LEVEL_UUID.equals(uuid)) {
            post(Constants.BLE_EVENT_BATTERY_LEVEL, uint(value));
        } else if (SPEED_UUID.equals(uuid)) {
            post(Constants.BLE_EVENT_SPEED, uint(value));
        } else if (MODEL_NUMBER_UUID.equals(uuid)) {
            // trim also strips NUL padding, because it removes every character up to U+0020 from
            // both ends.
            post(Constants.BLE_EVENT_MODEL, new String(value, StandardCharsets.UTF_8).trim());
        } else if (MANUFACTURER_NAME_UUID.equals(uuid)) {
            post(Constants.BLE_EVENT_MANUFACTURER, new String(value, StandardCharsets.UTF_8).trim());
        } else if (FIRMWARE_REVISION_UUID.equals(uuid)) {
            post(Constants.BLE_EVENT_FIRMWARE_REV, new String(value, StandardCharsets.UTF_8).trim());
        }
    };

    private final BluetoothCentralCallback centralCallback = new BluetoothCentralCallback() {
        @Override
        public void onConnectedPeripheral(BluetoothPeripheral p) {
            if (p != peripheral) return;
            HyperLog.d(TAG, "connected " + p.getAddress());
            setConnected(true);
            // The three reads and the notify request are queued in BluetoothPeripheral and run in
            // this order, one at a time; their values return through peripheralListener.
            p.readCharacteristic(DIS_SERVICE_UUID, MODEL_NUMBER_UUID);
            p.readCharacteristic(DIS_SERVICE_UUID, MANUFACTURER_NAME_UUID);
            p.readCharacteristic(DIS_SERVICE_UUID, FIRMWARE_REVISION_UUID);
            p.setNotify(SCOOTER_SERVICE_UUID, SPEED_UUID, true);
        }

        @Override
        public void onDisconnectedPeripheral(BluetoothPeripheral p, int status) {
            if (p != peripheral) return;
            HyperLog.d(TAG, "disconnected " + p.getAddress() + " status " + status);
            // Cleared so that later reads and writes are dropped and a scan can again connect to
            // the paired scooter.
            peripheral = null;
            setConnected(false);
        }

        @Override
        public void onConnectionFailed(BluetoothPeripheral p, int status) {
            if (p != peripheral) return;
            HyperLog.e(TAG, "connect failed " + p.getAddress() + " status " + status);
            peripheral = null;
            setConnected(false);
        }

        @Override
        public void onDiscoveredPeripheral(BluetoothPeripheral p, ScanResult scanResult) {
            String name = p.getName();
            // A device with no advertised name is neither listed nor auto-connected, even if it is
            // the paired one.
            if (name == null) return;
            for (String n : SCOOTER_NAMES) {
                if (name.contains(n)) {
                    BluetoothProperties properties = new BluetoothProperties();
                    properties.setBtname(name);
                    properties.setMacaddr(p.getAddress());
                    properties.setRssi(scanResult.getRssi());
                    post(Constants.BLE_EVENT_DISCOVERED, properties);
                    break;
                }
            }
            // linking: the paired scooter is connected as soon as it is seen
            if (peripheral == null && p.getAddress().equalsIgnoreCase(RuntimeData.getInstance().getMacaddr())) {
                HyperLog.d(TAG, "found paired " + p.getAddress());
                // Called directly because scan callbacks already run on the main thread; connect
                // then posts the attempt. The peripheral == null test keeps repeated scan results
                // from restarting a connection already in progress.
                central.stopScan();
                connect(p.getAddress());
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Only logged; no event is posted.
            HyperLog.e(TAG, "scan failed:" + errorCode);
        }
    };
}
