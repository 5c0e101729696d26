/*
 * Stand-in for the scooter itself (a device), for runs under Robolectric's Bluetooth shadows, which
 * have no radio: it plays the scooter's side of BLE. While powered and in range it advertises its
 * name to every active LE scan (a scan result every 500 ms on the main looper), accepts GATT
 * connections to its MAC (ShadowBluetoothDevice's connection interceptor), serves the Device
 * Information and scooter characteristics from the fields below, applies state writes, notifies
 * speed, and receives firmware over the OTA service with the protocol of OTASDKUtils (checks the
 * sequence, length and CRC-32, acks each packet, restarts after a good image).
 *
 * Robolectric's ShadowBluetoothGatt answers reads with the characteristic's stored value and
 * reports writes to the app's callback. The scooter puts itself between: it replaces each
 * connection's callback with its own, which fills in live values on reads, sees writes and CCCD
 * changes, and forwards everything to the app's callback.
 *
 * Use in a test (after the app is created): enable the adapter
 * (shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)), then new Scooter(), set
 * fields, and idle the main looper (e.g. shadowOf(getMainLooper()).idleFor(1, SECONDS)): scans see
 * it within 500 ms, a connection is up (services discovered) on the next idle.
 */
package es.jaldetra.bongoseriea.host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.galnodor.ota.sdk.OTASDKUtils;

import es.jaldetra.bongoseriea.ble.BluetoothHandler;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

@SuppressWarnings("deprecation")
public class Scooter {
    public static final String DEFAULT_MAC = "C4:7F:51:0A:12:34";
    public static final long ADVERTISING_INTERVAL_MS = 500;
    /** an attempt to connect while out of range fails after this with status 133 */
    public static final long CONNECT_TIMEOUT_MS = 5000;

    public static final int OTA_STATUS_BAD_SEQUENCE = 1;
    public static final int OTA_STATUS_BAD_IMAGE = 2;
    public static final int OTA_STATUS_BAD_PACKET = 3;

    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // What the scooter is and serves; a test may change any of these.
    public final String mac;
    public String name = "Bongo Serie A";
    public int rssi = -55;
    /** state word: gear 1 (bit 3), light on (bit 5), brake mode 1 (bit 8), km */
    public short state = 0x0128;
    /** thermistor ohms; 10000 is 25 C */
    public int temperatureRaw = 10000;
    /** 0.1 km */
    public int distance = 1234;
    /** 0.1 V */
    public int batteryVolts = 400;
    public int batteryLevel = 4;
    public String model = "BONGO-A";
    public String manufacturer = "Jaldetra";
    public String firmwareRevision = "V 1.0.3";
    /** when set, becomes firmwareRevision after a good OTA image */
    public String firmwareAfterUpdate;
    /** when true, the scooter refuses the image at the END packet (bad image) */
    public boolean otaFail;

    // What a test can inspect.
    /** the last image received and verified over OTA */
    public byte[] otaImage;

    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Link> links = new ArrayList<>();
    private boolean inRange = true;
    private boolean powered;
    // OTA receive state
    private long otaLength;
    private long otaCrc;
    private int otaSeq;
    private final ByteArrayOutputStream otaBuffer = new ByteArrayOutputStream();

    public Scooter() {
        this(DEFAULT_MAC);
    }

    /** A powered scooter with this (upper-case) MAC, advertising from now on. */
    public Scooter(String mac) {
        this.mac = mac;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(name);
        shadow.setGattConnectionInterceptor(this::onNewGatt);
        powerOn();
    }

    public void powerOn() {
        if (powered) return;
        powered = true;
        main.postDelayed(advertiser, ADVERTISING_INTERVAL_MS);
    }

    /** Stops advertising and drops every connection. */
    public void powerOff() {
        powered = false;
        main.removeCallbacks(advertiser);
        dropConnections();
    }

    /** Out of range: scans do not see it, connections drop and new ones fail. */
    public void setInRange(boolean inRange) {
        this.inRange = inRange;
        if (!inRange) dropConnections();
    }

    public boolean isConnected() {
        return !links.isEmpty();
    }

    /** Notifies the speed (0.1 km/h) to every connection that enabled speed notifications. */
    public void notifySpeed(int speed) {
        for (Link link : new ArrayList<>(links)) {
            link.notify(BluetoothHandler.SPEED_UUID, le(speed, 2));
        }
    }

    private final Runnable advertiser = new Runnable() {
        @Override
        public void run() {
            advertise();
            main.postDelayed(this, ADVERTISING_INTERVAL_MS);
        }
    };

    /** Delivers one advertisement to every active LE scan that lets it through. */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!powered || !inRange || !adapter.isEnabled()) return;
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) return;
        ((ShadowBluetoothDevice) Shadow.extract(device)).setName(name);
        ScanResult result = new ScanResult(device, null, rssi, SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner shadow = Shadow.extract(scanner);
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadow.getActiveScans())) {
            List<ScanFilter> filters = scan.scanFilters();
            boolean pass = filters.isEmpty();
            for (ScanFilter f : filters) pass |= f.matches(result);
            if (pass && scan.scanCallback() != null) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    private void dropConnections() {
        for (Link link : new ArrayList<>(links)) {
            ((ShadowBluetoothGatt) Shadow.extract(link.gatt)).notifyDisconnection(mac);
            links.remove(link);
        }
    }

    private void onNewGatt(final BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        final Link link = new Link(gatt, shadow.getGattCallback());
        shadow.setGattCallback(link);
        for (BluetoothGattService service : buildServices()) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    shadow.allowCharacteristicNotification(c);
                }
            }
        }
        if (powered && inRange) {
            main.post(() -> {
                if (shadow.isClosed()) return;
                links.add(link);
                shadow.notifyConnection(mac);
            });
        } else {
            main.postDelayed(() -> {
                if (!shadow.isClosed()) link.app.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
            }, CONNECT_TIMEOUT_MS);
        }
    }

    private static List<BluetoothGattService> buildServices() {
        int read = BluetoothGattCharacteristic.PROPERTY_READ;
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE;
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        BluetoothGattService dis = new BluetoothGattService(BluetoothHandler.DIS_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        add(dis, BluetoothHandler.MODEL_NUMBER_UUID, read);
        add(dis, BluetoothHandler.MANUFACTURER_NAME_UUID, read);
        add(dis, BluetoothHandler.FIRMWARE_REVISION_UUID, read);
        BluetoothGattService scooter = new BluetoothGattService(BluetoothHandler.SCOOTER_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        add(scooter, BluetoothHandler.STATE_UUID, read | write);
        add(scooter, BluetoothHandler.TEMPERATURE_UUID, read);
        add(scooter, BluetoothHandler.DISTANCE_UUID, read);
        add(scooter, BluetoothHandler.BATTERY_UUID, read);
        add(scooter, BluetoothHandler.BATTERY_LEVEL_UUID, read);
        add(scooter, BluetoothHandler.SPEED_UUID, notify);
        BluetoothGattService ota = new BluetoothGattService(OTASDKUtils.OTA_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        add(ota, OTASDKUtils.OTA_CONTROL_UUID, write);
        add(ota, OTASDKUtils.OTA_ACK_UUID, notify);
        return Arrays.asList(dis, scooter, ota);
    }

    private static void add(BluetoothGattService service, UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.setValue(new byte[0]); // the shadow answers a read only if the characteristic holds a value
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCC,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(c);
    }

    private static byte[] le(long value, int size) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) b[i] = (byte) (value >> (8 * i));
        return b;
    }

    private static long uint(byte[] b, int from, int size) {
        long v = 0;
        for (int i = 0; i < size; i++) v |= (long) (b[from + i] & 0xff) << (8 * i);
        return v;
    }

    private byte[] read(UUID uuid) {
        if (uuid.equals(BluetoothHandler.STATE_UUID)) return le(state, 2);
        if (uuid.equals(BluetoothHandler.TEMPERATURE_UUID)) return le(temperatureRaw, 2);
        if (uuid.equals(BluetoothHandler.DISTANCE_UUID)) return le(distance, 4);
        if (uuid.equals(BluetoothHandler.BATTERY_UUID)) return le(batteryVolts, 2);
        if (uuid.equals(BluetoothHandler.BATTERY_LEVEL_UUID)) return le(batteryLevel, 1);
        if (uuid.equals(BluetoothHandler.MODEL_NUMBER_UUID)) return model.getBytes(StandardCharsets.UTF_8);
        if (uuid.equals(BluetoothHandler.MANUFACTURER_NAME_UUID)) return manufacturer.getBytes(StandardCharsets.UTF_8);
        if (uuid.equals(BluetoothHandler.FIRMWARE_REVISION_UUID)) return firmwareRevision.getBytes(StandardCharsets.UTF_8);
        return new byte[0];
    }

    private void write(Link link, UUID uuid, byte[] value) {
        if (uuid.equals(BluetoothHandler.STATE_UUID) && value.length == 2) {
            state = (short) uint(value, 0, 2);
        } else if (uuid.equals(OTASDKUtils.OTA_CONTROL_UUID) && value.length > 0) {
            ota(link, value);
        }
    }

    private void ota(Link link, byte[] p) {
        int status = 0;
        int seq = 0;
        if (p[0] == OTASDKUtils.OP_START && p.length == 9) {
            otaLength = uint(p, 1, 4);
            otaCrc = uint(p, 5, 4);
            otaSeq = 0;
            otaBuffer.reset();
        } else if (p[0] == OTASDKUtils.OP_DATA && p.length > 3) {
            seq = (int) uint(p, 1, 2);
            if (seq != otaSeq) {
                status = OTA_STATUS_BAD_SEQUENCE;
            } else {
                otaBuffer.write(p, 3, p.length - 3);
                otaSeq = (otaSeq + 1) & 0xffff;
            }
        } else if (p[0] == OTASDKUtils.OP_END) {
            byte[] image = otaBuffer.toByteArray();
            CRC32 crc = new CRC32();
            crc.update(image);
            if (otaFail || image.length != otaLength || crc.getValue() != otaCrc) {
                status = OTA_STATUS_BAD_IMAGE;
            } else {
                otaImage = image;
            }
        } else {
            status = OTA_STATUS_BAD_PACKET;
        }
        link.notify(OTASDKUtils.OTA_ACK_UUID, new byte[]{p[0], (byte) status, (byte) seq, (byte) (seq >> 8)});
        if (p[0] == OTASDKUtils.OP_END && status == 0) {
            // restart with the new firmware
            if (firmwareAfterUpdate != null) firmwareRevision = firmwareAfterUpdate;
            dropConnections();
        }
    }

    /** One GATT connection: sits between the shadow and the app's callback. */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final Set<UUID> notifying = new HashSet<>();

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
        }

        void notify(UUID uuid, byte[] value) {
            if (!notifying.contains(uuid)) return;
            for (BluetoothGattService s : gatt.getServices()) {
                BluetoothGattCharacteristic c = s.getCharacteristic(uuid);
                if (c != null) {
                    c.setValue(value);
                    app.onCharacteristicChanged(gatt, c, value);
                    return;
                }
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) links.remove(this);
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            byte[] live = read(c.getUuid());
            c.setValue(live);
            app.onCharacteristicRead(g, c, live, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue();
            app.onCharacteristicWrite(g, c, status);
            write(this, c.getUuid(), value);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (CCC.equals(d.getUuid())) {
                if (Arrays.equals(d.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                    notifying.remove(d.getCharacteristic().getUuid());
                } else {
                    notifying.add(d.getCharacteristic().getUuid());
                }
            }
            app.onDescriptorWrite(g, d, status);
        }
    }
}
