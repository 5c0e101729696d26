package es.jaldetra.bongoseriea.ble;

/**
 * A scooter seen by a scan: its Bluetooth name, MAC address and signal strength (dBm).
 */
public class BluetoothProperties {
    private String btname;
    private String macaddr;
    private int rssi;

    public String getBtname() {
        return btname;
    }

    public void setBtname(String btname) {
        this.btname = btname;
    }

    public String getMacaddr() {
        return macaddr;
    }

    public void setMacaddr(String macaddr) {
        this.macaddr = macaddr;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
