/*
 * Runs one firmware transfer as a chain of GATT callbacks, each posted to the main-thread handler
 * so that all state changes happen on one thread. updateFirware parses the image and opens the
 * connection; service discovery finds the control and ack characteristics; the descriptor write
 * that enables notifications triggers START; and each accepted ack sends the next packet until END
 * is acknowledged. The fields offset, sending and seq hold the transfer position between acks.
 * gatt also serves as the in-progress flag: close sets it to null, after which fail does nothing
 * and callbacks from that connection are ignored.
 */
package com.galnodor.ota.sdk;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galnodor.ota.sdk.firware.UpdateFirewareCallBack;
import com.galnodor.ota.sdk.util.ByteBuffer;
import com.galnodor.ota.sdk.util.HexString;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * Firmware update over BLE. updateFirware reads an Intel HEX file into one image and sends it over
 * its own GATT connection to the OTA service, each packet written to the control characteristic
 * and acknowledged by the device through a notification on the ack characteristic:
 * <pre>
 *   START  01 | length u32 | crc32 u32        ack 01 | status | 00 00
 *   DATA   02 | seq u16 | up to 16 bytes      ack 02 | status | seq u16
 *   END    03                                 ack 03 | status | 00 00
 * </pre>
 * Numbers are little-endian, seq counts from 0 and status 0 means accepted. At END the device
 * checks length and CRC-32 of what it received. Callbacks come on the main thread.
 */
@SuppressWarnings("deprecation")
@SuppressLint("MissingPermission")
public class OTASDKUtils {
    private static final String TAG = "OTASDKUtils";

    public static final UUID OTA_SERVICE_UUID = UUID.fromString("b0e60100-5c1d-4a8e-9f3b-3d2a7c1e0b10");
    /** write: packets to the device */
    public static final UUID OTA_CONTROL_UUID = UUID.fromString("b0e60101-5c1d-4a8e-9f3b-3d2a7c1e0b10");
    /** notify: acks from the device */
    public static final UUID OTA_ACK_UUID = UUID.fromString("b0e60102-5c1d-4a8e-9f3b-3d2a7c1e0b10");
    private static final UUID CCC_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final byte OP_START = 1;
    public static final byte OP_DATA = 2;
    public static final byte OP_END = 3;
    /**
     * Data bytes per DATA packet, so with the 3-byte header a packet is at most 19 bytes.
     */
    public static final int PAYLOAD_SIZE = 16;

    public static final int ERROR_FILE = 1;         // HEX file missing or invalid
    public static final int ERROR_CONNECT = 2;      // could not connect
    public static final int ERROR_SERVICE = 3;      // no OTA service on the device
    public static final int ERROR_DEVICE = 4;       // the device refused a packet
    public static final int ERROR_TIMEOUT = 5;      // no ack in time
    public static final int ERROR_DISCONNECTED = 6; // connection lost during the update

    /**
     * Each send rearms the one shared timer and each ack cancels it, so this limits the wait for a
     * single ack, not for the whole update.
     */
    private static final long ACK_TIMEOUT_MS = 5000;

    private final Context context;
    private final UpdateFirewareCallBack callBack;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic control;
    /**
     * Set once the link is up, so that a later disconnect is reported as ERROR_DISCONNECTED rather
     * than ERROR_CONNECT.
     */
    private boolean linked;
    private byte[] image;
    private int offset;   // bytes acknowledged so far
    private int sending;  // bytes in the packet awaiting its ack
    /**
     * Sequence number of the DATA packet awaiting its ack; it wraps after 0xFFFF, that is after
     * 65536 packets or 1 MiB of data.
     */
    private int seq;

    public OTASDKUtils(Context context, UpdateFirewareCallBack callBack) {
        this.context = context.getApplicationContext();
        this.callBack = callBack;
    }

    /**
     * A bad file is reported as ERROR_FILE at once, on the caller's thread, and no connection is
     * opened; all later results come from the main thread.
     */
    public void updateFirware(String mac, String hexPath) {
        try {
            image = parseHex(hexPath);
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "hex file: " + e.getMessage());
            callBack.onError(ERROR_FILE);
            return;
        }
        Log.d(TAG, "image " + image.length + " bytes to " + mac);
        // Reset so that an earlier run on this object leaves no transfer position behind.
        offset = 0;
        sending = 0;
        seq = 0;
        linked = false;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // autoConnect false makes a direct connection attempt; its result arrives in
        // gattCallback.onConnectionStateChange.
        gatt = manager.getAdapter().getRemoteDevice(mac)
                .connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
    }

    /**
     * Reads an Intel HEX file into one image starting at its lowest address. Data (00), end of
     * file (01) and extended linear address (04) records are used; every record's checksum is
     * checked. Records must come in rising address order; gaps are filled with 0xFF.
     */
    static byte[] parseHex(String path) throws IOException {
        ByteBuffer out = new ByteBuffer(1024);
        // Stays -1 until the first data record fixes the image's start address.
        long base = -1;
        // 32-bit offset from the latest type 04 record, added to each data record's 16-bit
        // address.
        long upper = 0;
        boolean eof = false;
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            // Lines after the end-of-file record are never read.
            while (!eof && (line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) continue;
                // A record is a colon plus at least five bytes written as hex digits (count, two
                // address bytes, type, checksum), so its length is odd and at least 11.
                if (line.charAt(0) != ':' || line.length() < 11 || line.length() % 2 == 0) {
                    throw new IOException("bad record " + line);
                }
                // e.g. ":0400000001020304F2" has 19 characters, giving 9 bytes: 04 00 00 00 01 02
                // 03 04 F2.
                byte[] rec = new byte[(line.length() - 1) / 2];
                int sum = 0;
                for (int i = 0; i < rec.length; i++) {
                    rec[i] = (byte) Integer.parseInt(line.substring(1 + 2 * i, 3 + 2 * i), 16);
                    // Adding signed bytes still gives the right low 8 bits; in the example the
                    // first eight bytes total 0x0E, and 0x0E + 0xF2 = 0x100, whose low byte is 0.
                    sum += rec[i];
                }
                int len = rec[0] & 0xff;
                // The declared count must match the bytes present: five framing bytes plus len
                // data bytes, 4 + 5 = 9 in the example.
                if ((sum & 0xff) != 0 || rec.length != len + 5) {
                    throw new IOException("bad checksum or length " + line);
                }
                // Big-endian 16-bit address within the current 64 KiB segment.
                int address = ((rec[1] & 0xff) << 8) | (rec[2] & 0xff);
                switch (rec[3]) {
                    case 0:
                        long at = upper + address;
                        if (base < 0) base = at;
                        // Rejects a record that starts before the end of the data already
                        // collected, whether it overlaps or lies below base. e.g. with base
                        // 0x08000000 and 16 bytes held, a record at 0x08000020 gets 16 bytes of
                        // 0xFF before its data.
                        if (at - base < out.length()) throw new IOException("records out of order " + line);
                        while (out.length() < at - base) out.append((byte) 0xFF);
                        out.append(Arrays.copyOfRange(rec, 4, 4 + len));
                        break;
                    case 1:
                        eof = true;
                        break;
                    case 4:
                        // e.g. data bytes 08 00 give upper 0x08000000.
                        upper = (long) (((rec[4] & 0xff) << 8) | (rec[5] & 0xff)) << 16;
                        break;
                    // Other record types, such as start-address records, are skipped.
                    default:
                        break;
                }
            }
        }
        // A file with no end record, or with no data record, is refused even if every line parsed.
        if (!eof || out.length() == 0) throw new IOException("no data or no end record");
        return out.getBytes();
    }

    /**
     * Little-endian, low byte first: e.g. le(0x12345678, 4) gives 78 56 34 12. Bytes beyond size
     * are dropped, so le(seq, 2) keeps the low 16 bits.
     */
    private static byte[] le(long value, int size) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) b[i] = (byte) (value >> (8 * i));
        return b;
    }

    private void send(ByteBuffer packet) {
        control.setValue(packet.getBytes());
        control.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        // If the write cannot be started, no ack will ever come, so the update ends at once.
        if (!gatt.writeCharacteristic(control)) {
            fail(ERROR_DEVICE);
            return;
        }
        // The old timer is removed first, so at most one timeout is pending, for the latest
        // packet.
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, ACK_TIMEOUT_MS);
    }

    private void sendStart() {
        CRC32 crc = new CRC32();
        // CRC over the whole image; the device compares it with what it received at END.
        crc.update(image);
        send(new ByteBuffer(9).append(OP_START).append(le(image.length, 4)).append(le(crc.getValue(), 4)));
    }

    private void sendNext() {
        // Once every byte is acknowledged, END goes instead of more data, including when the image
        // ends on a full 16-byte packet.
        if (offset >= image.length) {
            send(new ByteBuffer(1).append(OP_END));
            return;
        }
        // e.g. a 40-byte image is sent as 16 bytes at offset 0, 16 at 16 and 8 at 32, then END.
        sending = Math.min(PAYLOAD_SIZE, image.length - offset);
        send(new ByteBuffer(3 + sending).append(OP_DATA).append(le(seq, 2))
                .append(Arrays.copyOfRange(image, offset, offset + sending)));
    }

    private void onAck(byte[] ack) {
        // A null gatt means the update has already ended; an ack shorter than 4 bytes has no seq
        // field and is ignored.
        if (gatt == null || ack.length < 4) return;
        int ackSeq = (ack[2] & 0xff) | ((ack[3] & 0xff) << 8);
        // Only DATA acks are matched by seq; START and END acks carry 00 00 there and are not
        // checked.
        if (ack[0] == OP_DATA && ackSeq != seq) return; // a stale ack
        // Any ack that gets this far, even a refusal, cancels the pending timeout.
        handler.removeCallbacks(timeout);
        if (ack[1] != 0) {
            Log.e(TAG, "device refused: " + HexString.hexifyByteArray(ack));
            fail(ERROR_DEVICE);
            return;
        }
        switch (ack[0]) {
            case OP_START:
                callBack.onProcess(0);
                sendNext();
                break;
            case OP_DATA:
                // The position advances only on acceptance, so offset counts acknowledged bytes;
                // e.g. after 32 of 40 bytes the progress is 80.
                offset += sending;
                seq = (seq + 1) & 0xffff;
                callBack.onProcess(offset * 100f / image.length);
                sendNext();
                break;
            case OP_END:
                // The connection is released before the caller hears of success.
                close();
                callBack.onUpdateComplete();
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main handler like every other step, so it never interleaves with onAck.
     */
    private final Runnable timeout = () -> fail(ERROR_TIMEOUT);

    /**
     * A second call finds gatt null and only removes the timer.
     */
    private void close() {
        handler.removeCallbacks(timeout);
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    /**
     * Only the first failure is reported: close nulls gatt, so later errors from the same
     * connection return here.
     */
    private void fail(int code) {
        if (gatt == null) return;
        Log.e(TAG, "update failed: " + code);
        close();
        callBack.onError(code);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            handler.post(() -> {
                // Callbacks from a closed connection, or from an earlier update's connection, no
                // longer match gatt and are ignored.
                if (g != gatt) return;
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    linked = true;
                    if (!g.discoverServices()) fail(ERROR_SERVICE);
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    fail(linked ? ERROR_DISCONNECTED : ERROR_CONNECT);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, int status) {
            handler.post(() -> {
                if (g != gatt) return;
                BluetoothGattService service = g.getService(OTA_SERVICE_UUID);
                // A missing service, control characteristic, ack characteristic or CCC descriptor
                // each ends the update with ERROR_SERVICE.
                control = service == null ? null : service.getCharacteristic(OTA_CONTROL_UUID);
                BluetoothGattCharacteristic ack = service == null ? null : service.getCharacteristic(OTA_ACK_UUID);
                BluetoothGattDescriptor ccc = ack == null ? null : ack.getDescriptor(CCC_DESCRIPTOR_UUID);
                if (control == null || ccc == null || !g.setCharacteristicNotification(ack, true)) {
                    fail(ERROR_SERVICE);
                    return;
                }
                ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // The device sends acks only after its CCC descriptor is written;
                // onDescriptorWrite then starts the transfer with START.
                if (!g.writeDescriptor(ccc)) fail(ERROR_SERVICE);
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor d, final int status) {
            handler.post(() -> {
                if (g != gatt) return;
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    fail(ERROR_SERVICE);
                } else {
                    sendStart();
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic c, final int status) {
            handler.post(() -> {
                // A successful write does nothing here; the next packet waits for the ack
                // notification.
                if (g == gatt && status != BluetoothGatt.GATT_SUCCESS) fail(ERROR_DEVICE);
            });
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            if (!OTA_ACK_UUID.equals(c.getUuid())) return;
            // Copied before posting, so a later notification cannot replace the bytes this ack
            // will read.
            final byte[] ack = value.clone();
            handler.post(() -> {
                if (g == gatt) onAck(ack);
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
