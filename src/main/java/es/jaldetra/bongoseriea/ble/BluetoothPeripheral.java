/*
 * Three pieces of main-thread state work together: gatt, the live connection or null; connected,
 * which becomes true only in onServicesDiscovered; and the command queue with its busy flag. Each
 * public operation posts a command, and nextCommand starts one only when none is running. The
 * matching GATT callback, or a failure to start, calls completedCommand, which starts the next.
 * close resets all three and nulls gatt, which is how callbacks from a dropped connection are
 * recognised and ignored.
 */
package es.jaldetra.bongoseriea.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hypertrack.hyperlog.HyperLog;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

/**
 * One GATT connection to a peripheral. After connecting it discovers the services and only then
 * reports the peripheral as connected. Reads, writes and notification changes are queued and run
 * one at a time, each waiting for its GATT callback. Every GATT callback is handled on the main
 * thread; values read or notified go to the Listener.
 */
@SuppressWarnings("deprecation")
@SuppressLint("MissingPermission")
public class BluetoothPeripheral {
    private static final String TAG = "BluetoothPeripheral";
    static final UUID CCC_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Receives characteristic values (read results and notifications) on the main thread.
     */
    public interface Listener {
        void onCharacteristicUpdate(BluetoothPeripheral peripheral, UUID characteristic, byte[] value);
    }

    private final Context context;
    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Commands not yet started; it is touched only inside runnables on the main thread.
     */
    private final Queue<Runnable> commandQueue = new LinkedList<>();
    /**
     * True from the start of a command until its callback, or its failure to start, calls
     * completedCommand.
     */
    private boolean commandBusy = false;
    private boolean connected = false;
    private BluetoothGatt gatt;
    /**
     * Both are set by connect, and disconnect and the GATT callbacks use them, so connect must run
     * first.
     */
    private BluetoothCentralCallback callback;
    private Listener listener;

    BluetoothPeripheral(Context context, BluetoothDevice device) {
        this.context = context;
        this.device = device;
    }

    public String getAddress() {
        return device.getAddress();
    }

    public String getName() {
        return device.getName();
    }

    /**
     * True once the services are discovered, until the connection ends.
     */
    public boolean isConnected() {
        return connected;
    }

    void connect(BluetoothCentralCallback callback, Listener listener) {
        this.callback = callback;
        this.listener = listener;
        // connectGatt runs on the main thread, so gatt is assigned before any posted callback
        // compares itself against it.
        handler.post(() -> gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE));
    }

    /**
     * Ends the connection. A connected peripheral reports the end through onDisconnectedPeripheral;
     * an attempt still in progress is dropped and reported as a failed connection.
     */
    void disconnect() {
        handler.post(() -> {
            // Nothing to do if no attempt was made or the connection is already closed.
            if (gatt == null) return;
            gatt.disconnect();
            // close nulls gatt, so this attempt's own disconnected callback is ignored and the
            // failure is reported here instead.
            if (!connected) {
                close();
                callback.onConnectionFailed(this, BluetoothGatt.GATT_SUCCESS);
            }
        });
    }

    public void readCharacteristic(final UUID service, final UUID characteristic) {
        enqueue(() -> {
            BluetoothGattCharacteristic c = find(service, characteristic);
            // If the read cannot be started, no callback will come, so the command completes here
            // to keep the queue moving.
            if (c == null || !gatt.readCharacteristic(c)) {
                HyperLog.e(TAG, "read failed:" + characteristic);
                completedCommand();
            }
        });
    }

    public void writeCharacteristic(final UUID service, final UUID characteristic, byte[] value) {
        // Cloned so that later changes to the caller's array do not alter the queued write.
        final byte[] bytes = value.clone();
        enqueue(() -> {
            BluetoothGattCharacteristic c = find(service, characteristic);
            if (c == null) {
                completedCommand();
                return;
            }
            c.setValue(bytes);
            c.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            if (!gatt.writeCharacteristic(c)) {
                HyperLog.e(TAG, "write failed:" + characteristic);
                completedCommand();
            }
        });
    }

    public void setNotify(final UUID service, final UUID characteristic, final boolean enable) {
        enqueue(() -> {
            BluetoothGattCharacteristic c = find(service, characteristic);
            BluetoothGattDescriptor d = c == null ? null : c.getDescriptor(CCC_DESCRIPTOR_UUID);
            // Notification is switched on locally and then in the peripheral's CCC descriptor; the
            // command completes in onDescriptorWrite.
            if (d == null || !gatt.setCharacteristicNotification(c, enable)) {
                HyperLog.e(TAG, "notify failed:" + characteristic);
                completedCommand();
                return;
            }
            d.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            if (!gatt.writeDescriptor(d)) completedCommand();
        });
    }

    /**
     * Callers may be on any thread (DataSyncService polls from a Timer); the queue lives on the
     * main thread. Commands for a peripheral that is not connected are dropped.
     */
    private void enqueue(final Runnable command) {
        handler.post(() -> {
            // connected is checked when the post runs, on the main thread; a link that closes
            // later has its queue cleared by close.
            if (!connected) return;
            commandQueue.add(command);
            nextCommand();
        });
    }

    private void nextCommand() {
        // One GATT operation at a time, and none after close has nulled gatt.
        if (commandBusy || commandQueue.isEmpty() || gatt == null) return;
        commandBusy = true;
        // Each command must either start a GATT operation or call completedCommand itself;
        // otherwise commandBusy stays true and the queue stalls.
        commandQueue.poll().run();
    }

    private void completedCommand() {
        commandBusy = false;
        nextCommand();
    }

    private BluetoothGattCharacteristic find(UUID service, UUID characteristic) {
        BluetoothGattService s = gatt.getService(service);
        return s == null ? null : s.getCharacteristic(characteristic);
    }

    private void close() {
        connected = false;
        commandQueue.clear();
        commandBusy = false;
        gatt.close();
        gatt = null;
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            handler.post(() -> {
                if (g != gatt) return; // a connection given up earlier
                HyperLog.d(TAG, "state " + newState + " status " + status + " " + getAddress());
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    // If discovery cannot start, the disconnect leads to STATE_DISCONNECTED, which
                    // is reported as a failed connection because connected is still false.
                    if (!g.discoverServices()) g.disconnect();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    boolean wasConnected = connected;
                    // close runs before the callback, so the callback already sees isConnected
                    // false and an empty queue.
                    close();
                    if (wasConnected) {
                        callback.onDisconnectedPeripheral(BluetoothPeripheral.this, status);
                    } else {
                        callback.onConnectionFailed(BluetoothPeripheral.this, status);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            handler.post(() -> {
                if (g != gatt) return;
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    g.disconnect();
                    return;
                }
                // connected becomes true only here, so commands enqueued earlier were dropped, and
                // onConnectedPeripheral is the first point where reads and writes are accepted.
                connected = true;
                callback.onConnectedPeripheral(BluetoothPeripheral.this);
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            final UUID uuid = c.getUuid();
            // Copied before posting, so the listener gets the value of this read even if the
            // characteristic changes in the meantime.
            final byte[] bytes = value == null ? null : value.clone();
            handler.post(() -> {
                if (g != gatt) return;
                if (status == BluetoothGatt.GATT_SUCCESS && bytes != null) {
                    listener.onCharacteristicUpdate(BluetoothPeripheral.this, uuid, bytes);
                }
                // Completes whether or not the read succeeded; a failed read just passes no value
                // to the listener.
                completedCommand();
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            // before API 33 the value is only in the characteristic
            onCharacteristicRead(g, c, c.getValue(), status);
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            handler.post(() -> {
                // The write status is not checked; the command ends either way.
                if (g == gatt) completedCommand();
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            handler.post(() -> {
                if (g == gatt) completedCommand();
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            final UUID uuid = c.getUuid();
            final byte[] bytes = value.clone();
            handler.post(() -> {
                // Notifications are not queued commands and leave commandBusy untouched.
                if (g == gatt) listener.onCharacteristicUpdate(BluetoothPeripheral.this, uuid, bytes);
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            // Older Android versions call this two-argument form; it forwards the characteristic's
            // current value to the form above.
            onCharacteristicChanged(g, c, c.getValue());
        }
    };
}
