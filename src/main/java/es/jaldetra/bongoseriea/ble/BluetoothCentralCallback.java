package es.jaldetra.bongoseriea.ble;

import android.bluetooth.le.ScanResult;

/**
 * Abstract class that defines the interface for the callbacks from a BluetoothCentral
 */
public abstract class BluetoothCentralCallback {

    /**
     * Called when a peripheral is connected
     * @param peripheral the connected peripheral
     */
    public void onConnectedPeripheral(BluetoothPeripheral peripheral) {
    }

    /**
     * Called when a peripheral is disconnected
     * @param peripheral the disconnected peripheral
     * @param status the status code
     */
    public void onDisconnectedPeripheral(BluetoothPeripheral peripheral, final int status) {
    }

    /**
     * Called when a connection has failed
     * @param peripheral the peripheral that failed connecting
     */
    public void onConnectionFailed(BluetoothPeripheral peripheral, final int status) {
    }

    /**
     * Called when a peripheral is discovered
     * @param peripheral the discovered peripheral
     */
    public void onDiscoveredPeripheral(BluetoothPeripheral peripheral, ScanResult scanResult) {
    }

    /**
     * Called when scanning failed.
     * @param errorCode the scan error code
     */
    public void onScanFailed(int errorCode) {
    }
}
