package es.jaldetra.bongoseriea.bean;

/**
 * An event from the BLE layer, posted on EventBus. opt names the kind (the BLE_EVENT_ names in
 * Constants, e.g. "type_connect") and val carries its value (Boolean, Short, Integer, String or
 * BluetoothProperties, depending on the kind).
 */
public class BleEvent {
    private final String opt;
    private final Object val;

    public BleEvent(String opt, Object val) {
        this.opt = opt;
        this.val = val;
    }

    public String getOpt() {
        return opt;
    }

    public Object getVal() {
        return val;
    }
}
