/*
 * Holds app-wide constants: shared-preference keys, place source codes, two-bit ride and brake
 * mode values with their masks, bit positions in the vehicle state word reported over BLE, string
 * keys naming BLE event types, and request codes for activities started for a result.
 */
package es.jaldetra.bongoseriea;

public class Constants {
    /** 短信验证码保存 **/
    public static final String PREF_ACTIVATOR = "app_code";
    public static final String PREF_LOGIN_USERNAME = "login_username";
    public static final String PREF_PHONE_COUNTRY_CODE = "phone_country_code";
    public static final String PREF_VERIFY_CODE = "account_verify_code";
    public static final String PREF_VERIFY_CODE_TIMESTAMP = "verify_code_timestamp";

    /** 最后一次定位的城市 **/
    public static final String PREF_LAST_LOCATION_CITY = "last_location_city";
    public static final String PREF_LAST_LOCATION_COUNTRY = "last_location_country";

    /** 目的地查询列表 **/
    public static final String PREF_PLACES_LIST = "places_list";
    /**
     * Where a place entry came from: online search, favorites or history; the three values must
     * stay distinct.
     */
    public static final int PLACE_FROM_ONLINE = 0;
    public static final int PLACE_FROM_FAVORITE = 1;
    public static final int PLACE_FROM_HISTORY = 2;
    /** 当前设备 */
    public static final String PREF_PAIRD_BT_MAC = "paired_bt_mac";
    public static final String PREF_PAIRD_BT_NAME = "paired_bt_name";
    public static final String PREF_CUST_DEVICE_NAME = "cust_device_name";
    public static final String PREF_LOCK_CODE = "device_lock_code";

    public static final String PREF_PLACES_FAVORITE_LIST = "places_favorite_list";
    public static final String PREF_PLACES_HISTORY_LIST = "places_history_list";

    /**
     * The mode fills two bits, so masking with 0x03 gives 0 to 3, of which only 1 to 3 are named
     * here.
     */
    public static final int SPORT_MODE_MASK = 0x03;
    public static final int SPORT_MODE_ECO = 1;
    public static final int SPORT_MODE_NORMAL = 2;
    public static final int SPORT_MODE_SPORT = 3;

    /**
     * Same two-bit layout as the ride mode; in the BLE state word these bits sit at positions 8
     * and 9, so (state >> 8) & BRAKE_MODE_MASK gives the mode, for example 0x0200 gives 2,
     * BRAKE_MODE_MEDIUM.
     */
    public static final int BRAKE_MODE_MASK = 0x03;
    public static final int BRAKE_MODE_SOFT = 1;
    public static final int BRAKE_MODE_MEDIUM = 2;
    public static final int BRAKE_MODE_EXTREME = 3;

    /** ble state bit define **/
    public static final int BLE_STATE_BIT_UNIT = 0; // 0 - 公制智英 1 - 英制单位
    public static final int BLE_STATE_BIT_CRUISE = 1; // 0 - 未开启定速巡航 1 - 开始定速巡航
    public static final int BLE_STATE_BIT_ZEROSTART = 2; // 0 - 一键启动 1 - 零起启动
    public static final int BLE_STATE_BIT_MOTORGEARL = 3; // 档位L
    public static final int BLE_STATE_BIT_MOTORGEARH = 4; // 档位H
    public static final int BLE_STATE_BIT_LIGHT = 5; // 0 - 大灯熄灭 1 - 大灯开启
    public static final int BLE_STATE_BIT_LOCKED = 6; // 0 - 车辆解锁 1 - 车辆锁定
    public static final int BLE_STATE_BIT_RESERV5 = 7; // reserve
    public static final int BLE_STATE_BIT_BRAKEMODEL = 8; // 制动模式bit0
    public static final int BLE_STATE_BIT_BRAKEMODEH = 9; // 制动模式bit1
    public static final int BLE_STATE_BIT_ALARM = 10; // 双闪报警，0-关闭， 1-开启

    /**
     * 0x7FFF has bits 0 to 14 all set, which covers every bit position defined above.
     */
    public static final int BLE_STATE_INVALID = 0x7FFF;

    /**
     * Value 2 is not defined among these states.
     */
    public static final int APP_STATE_INVALID = 0;
    public static final int APP_STATE_VALID = 1;
    public static final int APP_STATE_UNKOWN = 3;

    // BLE 蓝牙事件常量定义

    // state 初始 连接 扫描到设备 失败
    public static final String BLE_EVENT_STATE = "type_state";
    // 蓝牙连接状态
    public static final String BLE_EVENT_CONNECT = "type_connect";
    // 蓝牙开始扫描到设备回调
    public static final String BLE_EVENT_DISCOVERED = "type_discovered";
    // 电池
    public static final String BLE_EVENT_BATTERY = "type_battery";
    // failure
    public static final String BLE_EVENT_FAILURE = "type_failure";
    // success
    public static final String BLE_EVENT_SUCCESS = "type_success";

    // speed 定义
    public static final String BLE_EVENT_SPEED = "type_speed";
    // distance 定义
    public static final String BLE_EVENT_DISTANCE = "type_distance";
    // name 定义
    public static final String BLE_EVENT_NAME = "type_name";
    // mac地址
    public static final String BLE_EVENT_MAC = "type_mac";
    // 断开重连时间
    public static final String BLE_EVENT_TIME = "type_time";
    // 固件版本号
    public static final String BLE_EVENT_FIRMWARE_REV = "type_firmware_rev";
    // 电池电量
    public static final String BLE_EVENT_BATTERY_LEVEL = "type_batt_lvl";

    /**
     * The BLE_EVENT_ strings are type keys that label Bluetooth events; each must be unique so a
     * receiver can tell the events apart.
     */
    public static final String BLE_EVENT_MODEL = "type_model";
    public static final String BLE_EVENT_MANUFACTURER = "type_manufacturer";

    // 温度
    public static final String BLE_EVENT_TEMPERATURE = "type_temperature";
    // 开锁码
    public static final String BLE_EVENT_LOCKCODE = "type_lockcode";
    // 扫描结果上送
    public static final String BLE_EVENT_SCAN_RESULT = "type_scanresult";

    /**
     * Request codes for activity results; they must differ from one another so a result can be
     * matched to the activity that returned it.
     */
    public static final int ACTIVITY_VERIFY_CODE_CONFIRM = 100;
    public static final int ACTIVITY_DEVICE_NAME_MODIFY = 101;
    public static final int ACTIVITY_BRAKE_MODE_MODIFY = 102;
    public static final int ACTIVITY_REQUEST_ENABLE_BT = 103;

}
