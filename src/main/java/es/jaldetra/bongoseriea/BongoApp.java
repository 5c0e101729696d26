/*
 * Sets up process-wide services once at startup, in this order: crash reporting, the HyperLog
 * logger, the shared preferences helper, build and device details written to the log, a reset of
 * the saved connection state, detection of Huawei Mobile Services, and the Bluetooth handler. The
 * results are kept in the RuntimeData singleton for the rest of the app. pushLog uploads pending
 * HyperLog entries with time zone and authorization headers.
 */
package es.jaldetra.bongoseriea;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Handler;
import android.util.Log;

import com.huawei.hms.api.HuaweiApiAvailability;
import com.hypertrack.hyperlog.HLCallback;
import com.hypertrack.hyperlog.HyperLog;
import com.hypertrack.hyperlog.error.HLErrorResponse;
import com.tencent.bugly.crashreport.CrashReport;

import es.jaldetra.bongoseriea.bean.RuntimeData;
import es.jaldetra.bongoseriea.ble.BluetoothHandler;
import es.jaldetra.bongoseriea.utils.SPUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.TimeZone;

public class BongoApp extends Application {
    /**
     * Name of the preferences file handed to SPUtil at startup.
     */
    public static final String PREFERENCE_NAME = "sp_starpass";

    @Override
    public void onCreate() {
        super.onCreate();

        // tencent bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        //hyperlog
        HyperLog.initialize(this);
        // HyperLog has to be initialized before its URL is set or any entry below is logged.
        HyperLog.setURL("https://hyperlog.example/");

        //SharedPreferences
        SPUtil.getInstance(this, PREFERENCE_NAME);

        //记录软件信息
        HyperLog.d("bongo", "build"+BuildConfig.BUILD_TIME);
        HyperLog.d("bongo", "hash:" + BuildConfig.GIT_HASH);
        HyperLog.d("bongo", getprop("ro.product.model"));
        HyperLog.d("bongo", getprop("ro.build.id"));
        // After the software info, only ERROR and above are stored.
        HyperLog.setLogLevel(Log.ERROR);

        // Clears the stored connection flag, so each process start begins as disconnected.
        RuntimeData.getInstance().saveConnect(false);

        //判断是否有华为服务
        boolean isHms = (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(this) == 0);
        // A result of 0 from the availability check is taken as HMS present; the RuntimeData flag
        // is set in both branches, so it reflects this start either way.
        if(isHms) {
            HyperLog.d("bongo", "found hms");
            RuntimeData.getInstance().setHms(true);
        } else {
            RuntimeData.getInstance().setHms(false);
        }

        //ble
        BluetoothHandler.getInstance(getApplicationContext());
    }

    private Handler mHandlerUploadLog = new Handler();
    /**
     * Reschedules itself every 5000 ms on mHandlerUploadLog and uploads only once more than 100
     * device logs have built up.
     */
    private Runnable runnableUploadLog = new Runnable() {
        public void run() {
            if(HyperLog.getDeviceLogsCount()>100) pushLog();
            mHandlerUploadLog.postDelayed(this, 5000);
        }
    };

    /**
     * Does nothing when HyperLog has no pending entries; a failed upload is only written to the
     * Android log, and a successful one is ignored.
     */
    public void pushLog() {
        if (HyperLog.hasPendingDeviceLogs()) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("timezone", TimeZone.getDefault().getID());
            hashMap.put("Authorization", "Token");
            HyperLog.pushLogs( this, hashMap, true, new HLCallback() {
                @Override
                public void onSuccess(Object response) {
                }

                @Override
                public void onError(HLErrorResponse response) {
                    Log.e("bango", "onError: "+response.getErrorMessage());
                }
            });
        }
    }

    /**
     * Reads a system property by reflection through android.os.SystemProperties.get(key, default);
     * if that throws, the error is logged and the initial placeholder string is returned.
     */
    private static String getprop(String key) {
        String result = "unkown";
        try {
            @SuppressLint("PrivateApi")
            Class<?> classType = Class.forName("android.os.SystemProperties");
            Method method = classType.getMethod("get", String.class, String.class);
            result = (String) method.invoke(classType, key, "unknown");
        } catch (Exception e) {
            Log.d("bongo", "get property error, "+e.getMessage());
        }
        return result;
    }
}
