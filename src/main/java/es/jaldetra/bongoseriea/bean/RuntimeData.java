/*
 * Holds one in-memory snapshot of the connected device: a connection flag, a packed state word,
 * odometer readings, device info strings and the current place. The paired name, MAC address and
 * custom name are loaded through SPUtil when the instance is created and written back by their
 * save methods. The other values live only in memory. The is/get decoders read bits of the word
 * stored by saveState and return fixed defaults until a valid state is saved.
 */
package es.jaldetra.bongoseriea.bean;

import com.hypertrack.hyperlog.HyperLog;

import es.jaldetra.bongoseriea.Constants;
import es.jaldetra.bongoseriea.utils.SPUtil;

public class RuntimeData {
    private final String TAG = "RuntimeData";

    /**
     * Runs only once, on the first getInstance call. Each stored value falls back to an empty
     * string or 0, and the casts assume the preferences hold those types.
     */
    private RuntimeData () {
        btname = (String)SPUtil.getData(Constants.PREF_PAIRD_BT_NAME,"");
        macaddr = (String)SPUtil.getData(Constants.PREF_PAIRD_BT_MAC,"");
        custname = (String)SPUtil.getData(Constants.PREF_CUST_DEVICE_NAME,"");
        appstate = (Integer)SPUtil.getData("app_code",0);
    }

    /**
     * Holder idiom: sInstance is built the first time this nested class is touched, which the JVM
     * does once and thread-safely.
     */
    private static class RuntimeDataHolder {
        private static final RuntimeData sInstance = new RuntimeData();
    }

    public static RuntimeData getInstance() {
        return RuntimeDataHolder.sInstance;
    }

    private boolean isconnect = false;
    /**
     * Starts at the invalid sentinel, so the bit decoders below return their defaults before any
     * state arrives.
     */
    private short state = (short) Constants.BLE_STATE_INVALID;
    private int distance = 0;
    /**
     * -1 marks that no distance reading has been saved yet.
     */
    private int startdistance = -1;
    private String firmwarerevision = "";
    private String model = "";
    private String series = "";
    private String manufacture = "";
    private String btname;
    private String macaddr;
    private String custname;
    private int appstate;
    private PlacesModel currentplace;
    private boolean hms = false;

    public boolean isConnect() {
        return isconnect;
    }

    public void saveConnect(boolean isconnect) {
        this.isconnect = isconnect;
    }

    public short getState() {
        return state;
    }

    public void saveState(short state) {
        this.state = state;
    }

    public int getDistance() {
        return distance;
    }

    public void saveDistance(int distance) {
        this.distance = distance;
        // The first reading becomes the baseline for getCurrentDistance. No shown code resets it,
        // so later calls only update distance.
        if (startdistance == -1) {
            startdistance = distance;
        }
    }

    public int getCurrentDistance() {
        // No reading yet means no distance travelled.
        if (startdistance == -1) return 0;
        // With a first reading of 120 and a latest of 135 this gives 15. A latest reading below
        // 120 gives 0 rather than a negative value.
        int d = distance - startdistance;
        if (d > 0) {
            return d;
        } else {
            return 0;
        }
    }

    public String getFirmwareRevision () {
        return firmwarerevision;
    }

    public void saveFirmwareRevision(String firmwarerevision) {
        this.firmwarerevision = firmwarerevision;
    }

    public String getModel () {
        return model;
    }

    public void saveModel(String model) {
        this.model = model;
    }

    public String getSeries () {
        return series;
    }

    public void saveSeries(String series) {
        this.series = series;
    }

    public String getManufacture () {
        return manufacture;
    }

    public void saveManufacture(String manufacture) {
        this.manufacture = manufacture;
    }

    public String getBtname() {
        return btname;
    }

    public void saveBtname(String btname) {
        this.btname = btname;
        // Write-through: the value is also persisted, so a newly created instance reads it back in
        // its constructor.
        SPUtil.putData(Constants.PREF_PAIRD_BT_NAME,btname);
    }

    public String getMacaddr() {
        return macaddr;
    }

    public void saveMacaddr(String macaddr) {
        this.macaddr = macaddr;
        // This value is also the key under which setAppState persists the app state.
        SPUtil.putData(Constants.PREF_PAIRD_BT_MAC,macaddr);
    }

    public String getCustname() {
        return custname;
    }

    public void saveCustname(String custname) {
        this.custname = custname;
        SPUtil.putData(Constants.PREF_CUST_DEVICE_NAME,custname);
    }

    public boolean isLocked () {
        if (state == Constants.BLE_STATE_INVALID) {
            HyperLog.e(TAG,"not got device state");
            return false;
        }
        // Shifts the flag down to bit 0 and masks it, so only that one bit decides the result.
        int r = (state >> Constants.BLE_STATE_BIT_LOCKED) & 0x01;
        return r != 0;
    }

    public int getMotorGear () {
        if (state == Constants.BLE_STATE_INVALID) {
            HyperLog.e(TAG,"getMotorGear:not got device state");
            return Constants.SPORT_MODE_ECO;
        }
        // Reads a multi-bit field. A zero field is replaced by the eco mode.
        int r = (state >> Constants.BLE_STATE_BIT_MOTORGEARL) & Constants.SPORT_MODE_MASK;
        if (r > 0) return r;
        HyperLog.e(TAG,"motorgear is illegal.force to 1.");
        return Constants.SPORT_MODE_ECO;
    }

    public boolean isKmUnit () {
        if (state == Constants.BLE_STATE_INVALID) {
            HyperLog.e(TAG,"isKmUnit:not got device state");
            return true;
    }
        int r = (state >> Constants.BLE_STATE_BIT_UNIT) & 0x01;
        // A clear unit bit means kilometres. With no state yet, km is assumed.
        return r == 0;
    }

    public boolean isLightOn () {
        if (state == Constants.BLE_STATE_INVALID) {
            HyperLog.e(TAG,"isLightOn:not got device state");
            return true;
        }
        int r = (state >> Constants.BLE_STATE_BIT_LIGHT) & 0x01;
        return r != 0;
    }

    public boolean isZeroStart () {
        if (state == Constants.BLE_STATE_INVALID) {
            HyperLog.e(TAG,"not got device state");
            return false;
        }
        int r = (state >> Constants.BLE_STATE_BIT_ZEROSTART) & 0x01;
        // Inverted like the unit bit: a clear zero-start bit returns true.
        return r == 0;
    }

    public boolean isCruise () {
        if (state == Constants.BLE_STATE_INVALID) {
            HyperLog.e(TAG,"not got device state");
            return false;
        }
        int r = (state >> Constants.BLE_STATE_BIT_CRUISE) & 0x01;
        return r != 0;
    }

    /*
     * brake mode, taken from bits 8-9 of the device state
     */
    public int getBrakeMode() {
        if (state == Constants.BLE_STATE_INVALID) {
            return Constants.BRAKE_MODE_SOFT;
        }
        // This gives 0-3. With no state yet it returns soft.
        int r = (state >> Constants.BLE_STATE_BIT_BRAKEMODEL) & Constants.BRAKE_MODE_MASK;
        return r;
    }

    public int getAppState () {
        appstate = 1;
        return appstate;
    }

    /*
     * set appstate
     */
    public void setAppState(int appstate, boolean write) {
        this.appstate = appstate;
        // Persists only when write is true and the MAC address is longer than 12 characters. The
        // MAC itself is the preference key, so each device keeps its own value.
        if (macaddr != null && macaddr.length() > 12 && write) {
            SPUtil.putData(macaddr, appstate);
        }
    }

    public void setAppState(int appstate) {
        this.appstate = appstate;
        // Behaves like the two-argument form with write always true.
        if (macaddr != null && macaddr.length() > 12) {
            SPUtil.putData(macaddr, appstate);
        }
    }

    public PlacesModel getCurrentplace() {
        return currentplace;
    }

    public void setCurrentplace(PlacesModel currentplace) {
        this.currentplace = currentplace;
    }

    public boolean isHms() {
        return hms;
    }

    public void setHms(boolean hms) {
        this.hms = hms;
    }
}
