/*
 * Runs the firmware-update screen for the connected scooter. It shows battery state and firmware
 * revision from incoming BleEvents, and when the button is pressed it fetches a JSON config, finds
 * a newer firmware for the current model, downloads it, and flashes it over Bluetooth through
 * OTASDKUtils. Control runs onClickBtnUpgrade → AsyncTaskParseJson → downloadFirmware →
 * startUpdate. The SDK then reports back through onProcess, onError and onUpdateComplete. The
 * chosen config entry (mCurrentModel) and the local file path (mFilePath) carry state between
 * these steps, and isOTAING blocks leaving the screen while flashing.
 */
package es.jaldetra.bongoseriea.ui;

import android.Manifest;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.hypertrack.hyperlog.HyperLog;
import com.galnodor.ota.sdk.OTASDKUtils;
import com.galnodor.ota.sdk.firware.UpdateFirewareCallBack;

import es.jaldetra.bongoseriea.Constants;
import es.jaldetra.bongoseriea.R;
import es.jaldetra.bongoseriea.bean.BleEvent;
import es.jaldetra.bongoseriea.bean.RuntimeData;
import es.jaldetra.bongoseriea.ble.BluetoothHandler;
import es.jaldetra.bongoseriea.utils.FileUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the SDK's update callbacks and EasyPermissions' callbacks, so both report straight to
 * this screen.
 */
public class OtaActivity extends BaseActivity implements UpdateFirewareCallBack, EasyPermissions.PermissionCallbacks {

    /**
     * Config URL read by AsyncTaskParseJson; onCreate replaces it with the debug config when the
     * debug_upgrade extra is 1.
     */
    private String mConfigPath = "https://firmware.example/scooter/bongo/config.json";

    private static final int REQUEST_PERMISSION_STORAGE = 113;

    /**
     * True from startUpdate until onError or onUpdateComplete; while it is set, the back key and
     * up navigation are swallowed.
     */
    private boolean isOTAING = false;
    private boolean isDownloading = false;
    private boolean isDownloadComplete = false;
    private boolean isFirmwareAvalible = false;

    @BindView(R.id.layout_information)
    RelativeLayout mRtlInformation;
    @BindView(R.id.tv_status)
    TextView mTvStatus;
    @BindView(R.id.tv_version)
    TextView mTvFirmwareVersion;
    @BindView(R.id.iv_icon)
    ImageView mIvIcon;
    @BindView(R.id.tv_information_title)
    TextView mTvInfoTitle;
    @BindView(R.id.tv_information)
    TextView mTvInfo;

    @BindView(R.id.pb_process)
    ProgressBar mProcessbar;

    @BindView(R.id.btn_upgrade)
    Button mBtnUpgrade;

    /**
     * Absolute path of the downloaded firmware; set by downloadFirmware and read by startUpdate
     * and onUpdateComplete.
     */
    private String mFilePath;
    /**
     * Config entry chosen by doInBackground; being static, it is shared by every instance of this
     * activity. downloadFirmware reads its downloadurl.
     */
    private static JSONObject mCurrentModel;

    /**
     * Stored address with its last byte lowered by one (see getOTAMac).
     */
    private String mac;
    /**
     * Address exactly as stored in RuntimeData; both the flash and the reconnect after it target
     * this one.
     */
    private String normalMac;

    private OTASDKUtils otasdkUtils;

    @Override
    public int getContentLayout() {
        return R.layout.activity_ota;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        clearStatusBarColor();
        setTitle(R.string.title_activity_ota);
        setNavigationIcon(R.mipmap.ic_back_blue);
        mTvStatus.setText("");
        // The extra defaults to 0, and only the value 1 selects the debug config.
        int flag = getIntent().getIntExtra("debug_upgrade", 0);
        if (flag == 1) {
            mConfigPath = "https://firmware.example/scooter/bongo/debug.json";
            HyperLog.d(TAG, "debug mode");
        }
        // getOTAMac needs the stored address to be at least 15 characters long.
        mac = getOTAMac(RuntimeData.getInstance().getMacaddr(), -1);
        normalMac = RuntimeData.getInstance().getMacaddr();
        HyperLog.d(TAG, "mac:" + mac + " otamac:" + normalMac);

        // Passes this activity, which implements UpdateFirewareCallBack, so the SDK's progress and
        // results reach onProcess, onError and onUpdateComplete.
        otasdkUtils = new OTASDKUtils(this, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers before the two reads so that any BleEvent answering them finds this subscriber
        // in place; onStop unregisters.
        EventBus.getDefault().register(this);
        BluetoothHandler.getInstance(getApplicationContext()).readBatteryLevel();
        BluetoothHandler.getInstance(getApplicationContext()).readFirmwareRevision();
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation happens only when no flash is running; returning true either way marks the
        // event as handled.
        if (!isOTAING) {
            super.onSupportNavigateUp();
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted, and only during a flash; every other key goes to the
        // default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode && isOTAING) {
            /* if is OTAING,do not exit activity */
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleEvent(BleEvent event) {
        HyperLog.v(TAG, "GET event: " + event.getOpt() + "-->" + event.getVal());
        if (event.getOpt().equalsIgnoreCase(Constants.BLE_EVENT_BATTERY)) {
            int intVolt = (Integer) event.getVal();
            HyperLog.d(TAG, "batt intValue:" + intVolt);
            // The voltage is clamped to 310..420 dV and mapped linearly to 0..100 percent.
            int minVolt = 310; // in dV, mini voltage that the scooter will work. (31.0V)
            int maxVolt = 420; // in dV 42.0V
            int volt = (intVolt > maxVolt) ? maxVolt : intVolt;
            volt = (volt < minVolt) ? minVolt : volt;
            // Example: 365 dV gives (55*100)/110 = 50, which enables the button; 364 dV gives
            // 5400/110 = 49 with integer division, which disables it.
            int batteryPercent = ((volt - minVolt) * 100) / (maxVolt - minVolt);

            if (batteryPercent < 50) {
                mBtnUpgrade.setEnabled(false);
                mIvIcon.setImageResource(R.mipmap.ic_alert_grey_copy_2);
                mTvInfoTitle.setVisibility(View.VISIBLE);
                mTvInfoTitle.setText(R.string.ota_low_battery_title);
                mTvInfo.setText(R.string.ota_low_battery);
            } else {
                mBtnUpgrade.setEnabled(true);
                mIvIcon.setImageResource(R.mipmap.ic_info_grey);
                mTvInfoTitle.setVisibility(View.GONE);
                mTvInfo.setText(R.string.ota_keep_power);
            }
        } else if (event.getOpt().equalsIgnoreCase(Constants.BLE_EVENT_BATTERY_LEVEL)) {
            int batteryLevel = (Integer) event.getVal();
            // Level events use a direct threshold: any value below 2 disables the upgrade, and 2
            // or more enables it.
            if (batteryLevel < 2) {
                mBtnUpgrade.setEnabled(false);
                mIvIcon.setImageResource(R.mipmap.ic_alert_grey_copy_2);
                mTvInfoTitle.setVisibility(View.VISIBLE);
                mTvInfoTitle.setText(R.string.ota_low_battery_title);
                mTvInfo.setText(R.string.ota_low_battery);
            } else {
                mBtnUpgrade.setEnabled(true);
                mIvIcon.setImageResource(R.mipmap.ic_info_grey);
                mTvInfoTitle.setVisibility(View.GONE);
                mTvInfo.setText(R.string.ota_keep_power);
            }
        } else if (event.getOpt().equalsIgnoreCase(Constants.BLE_EVENT_FIRMWARE_REV)) {
            String strRev = (String) event.getVal();
            RuntimeData.getInstance().saveFirmwareRevision(strRev);
            // The whole revision is saved for compareVersion; the display drops its first two
            // characters.
            mTvFirmwareVersion.setText(getString(R.string.firmware_revison) + " " + strRev.substring(2));
        }
    }

    @Override
    public void onError(int err) {
        // Cleared first so back and up navigation work again after a failed flash; the UI changes
        // are wrapped in runOnUiThread so they run on the main thread whatever thread the SDK
        // calls from.
        isOTAING = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProcessbar.setProgressDrawable(getDrawable(R.drawable.bg_progressbar_red));
                mBtnUpgrade.setText(R.string.ota_update_try);
                mBtnUpgrade.setVisibility(View.VISIBLE);
            }
        });
        HyperLog.e(TAG, "onError: " + err + "otaMac:" + normalMac);
    }

    @Override
    public void onProcess(final float progress) {
        // 正在升级,进度变化(主线程)
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTvStatus.setText(getString(R.string.upgrading, (int)progress));
                mProcessbar.setProgress((int)progress);
            }
        });
    }

    @Override
    public void onUpdateComplete() {
        isOTAING = false;
        HyperLog.d(TAG, "onUpdateComplete: ");

        // 升级完成(主线程)
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The downloaded file is removed only after a successful flash; after an error it
                // stays at mFilePath.
                FileUtil.deleteSingleFile(mFilePath);
                mTvStatus.setText(R.string.upgrade_success);
                mProcessbar.setVisibility(View.INVISIBLE);
                mRtlInformation.setVisibility(View.INVISIBLE);
                mBtnUpgrade.setVisibility(View.INVISIBLE);
            }
        });
        // 升级成功之后需要重新连接蓝牙
        BluetoothHandler.getInstance(getApplicationContext()).connect(normalMac);
    }

    /**
     * Called from onDownloadComplete. isOTAING is set before the SDK call so the back key is
     * blocked from the start of flashing.
     */
    void startUpdate() {
        mTvStatus.setText(getString(R.string.upgrading, 0));
        mProcessbar.setProgress(0);
        isOTAING = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 开始固件升级(主线程)
                HyperLog.d(TAG, "upgrade:" + mFilePath);
                HyperLog.d(TAG, "upgrade on:" + normalMac);

                otasdkUtils.updateFirware(normalMac, mFilePath);

            }
        });
    }

    /**
     * get mac address that will be used for OTA.
     *
     * @param macAddress Bluetooth mac address,
     * @param offset offset added to the last byte of the address
     */
    private static String getOTAMac(String macAddress, int offset) {
        // Splits after the fifteenth character. For example, "AA:BB:CC:DD:EE:00" gives the prefix
        // "AA:BB:CC:DD:EE:" and the hex part "00"; with offset -1, (0x00 - 1) & 0xff = 0xFF, so
        // the result ends in "FF".
        String macStrPart = macAddress.substring(0, 15);
        String macHexPart = macAddress.substring(15);
        // Masking with 0xff wraps within one byte instead of carrying into the prefix, and %02X
        // keeps two upper-case digits.
        String tmp = String.format("%02X", (Integer.valueOf(macHexPart, 16) + offset) & 0xff);
        return macStrPart + tmp;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and, on a grant, the @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private boolean hasStoragePermission() {
        return EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @AfterPermissionGranted(REQUEST_PERMISSION_STORAGE)
    @OnClick(R.id.btn_upgrade)
    void onClickBtnUpgrade() {
        // The button is hidden before the check so a second tap cannot start another task; each
        // branch of onPostExecute decides whether it comes back.
        if (hasStoragePermission()) {
            // the permission was granted!
            mBtnUpgrade.setVisibility(View.INVISIBLE);
            new AsyncTaskParseJson().execute();
        } else {
            // request permission; once granted, this runs again and checks
            EasyPermissions.requestPermissions(this, getString(R.string.storage_permission),
                    REQUEST_PERMISSION_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Checks the config off the main thread. doInBackground returns "available" when a newer
     * firmware for the current model exists, "error" when the fetch or parse failed, and null when
     * no entry qualifies.
     */
    public class AsyncTaskParseJson extends AsyncTask<String, String, String> {
        final String TAG = "AsyncTaskParseJson";
        JSONArray dataJsonArr = null;

        @Override
        protected void onPreExecute() {
            isFirmwareAvalible = false;
            mTvStatus.setText(R.string.ota_status_checking);
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                JSONObject json = getJSONFromUrl(mConfigPath);
                // A null json from getJSONFromUrl throws here and is caught by the
                // NullPointerException branch.
                dataJsonArr = json.getJSONArray("firmware");
                for (int i = 0; i < dataJsonArr.length(); i++) {
                    JSONObject entry = dataJsonArr.getJSONObject(i);
                    String strModel = entry.getString("model");
                    String strVersion = entry.getString("latestversion");
                    HyperLog.d(TAG, "got model:" + strModel + " version:" + strVersion);
                    HyperLog.d(TAG, "current model:" + RuntimeData.getInstance().getModel());
                    HyperLog.d(TAG, "current version:" + RuntimeData.getInstance().getFirmwareRevision());

                    // The first entry wins: the model is compared ignoring case, and
                    // compareVersion must return 1, meaning the config version is newer.
                    if (strModel.equalsIgnoreCase(RuntimeData.getInstance().getModel())
                            && compareVersion(RuntimeData.getInstance().getFirmwareRevision(), strVersion) == 1) {
                        mCurrentModel = dataJsonArr.getJSONObject(i);
                        result = "available";
                        break;
                    }
                }
            } catch (JSONException e) {
                HyperLog.exception(TAG, e);
                result = "error";
            }catch (NullPointerException e) {
                // no config: the fetch failed
                HyperLog.exception(TAG, e);
                result = "error";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            HyperLog.d(TAG, "onpost:" + result);
            if (result != null && result.equalsIgnoreCase("available")) {
                mTvStatus.setText(R.string.ota_status_available);
                isFirmwareAvalible = true;
                mProcessbar.setProgressDrawable(getDrawable(R.drawable.bg_progressbar));
                mProcessbar.setVisibility(View.VISIBLE);
                mProcessbar.setProgress(0);
                mBtnUpgrade.setVisibility(View.INVISIBLE);
                // The download starts at once, and the flash follows from onDownloadComplete
                // without another tap.
                downloadFirmware();
            } else if (result != null) {
                mTvStatus.setText(R.string.ota_check_failure);
                mBtnUpgrade.setText(R.string.ota_update_try);
                mBtnUpgrade.setVisibility(View.VISIBLE);
            } else {
                showToast(getString(R.string.ota_firmware_latest));
                mBtnUpgrade.setVisibility(View.INVISIBLE);
                mTvStatus.setText("");
            }
        }
    }

    /**
     * Returns null for any status other than 200 or 201 and for any exception, including timeouts
     * and invalid JSON, so callers must handle null.
     */
    public JSONObject getJSONFromUrl(String url) {
        StringBuilder result = new StringBuilder();
        HttpURLConnection connection = null;
        try {
            URL u = new URL(url);
            connection = (HttpURLConnection) u.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-length", "0");
            connection.setUseCaches(false);
            connection.setAllowUserInteraction(false);
            // Connecting and reading may each take up to 3 seconds before the exception path ends
            // the fetch with null.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.connect();

            int statusCode = connection.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_CREATED) {
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = br.readLine()) != null) {
                    result.append(line).append("\n");
                }
                br.close();
                return new JSONObject(result.toString());
            } else {
                return null;
            }
        } catch (Exception e) {
            HyperLog.exception(TAG, e);
            return null;
        } finally {
            // Disconnect runs on every path, including the early returns, and its own failures are
            // ignored.
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Writes to a fixed file name in the external cache, so each run replaces the previous
     * download.
     */
    public void downloadFirmware() {
        PRDownloader.initialize(getApplicationContext());

        String dirPath = getExternalCacheDir().getAbsolutePath();
        String fileName = "firmware.hex";
        String absPath = dirPath + "/" + fileName;
        mFilePath = absPath;

        isDownloading = true;

        // A leftover file from an earlier run is removed before downloading.
        FileUtil.deleteSingleFile(absPath);
        // With no chosen entry, the else branch shows the download-failure state and brings back
        // the retry button.
        if (mCurrentModel != null) {
            PRDownloader.download(mCurrentModel.optString("downloadurl"), dirPath, fileName)
                    .build()
                    .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                        @Override
                        public void onStartOrResume() {
                            mTvStatus.setText(getString(R.string.downloading, 0));
                            mProcessbar.setProgressDrawable(getDrawable(R.drawable.bg_progressbar));
                            mProcessbar.setProgress(0);
                            isDownloadComplete = false;
                        }
                    })
                    .setOnPauseListener(new OnPauseListener() {
                        @Override
                        public void onPause() {

                        }
                    })
                    .setOnCancelListener(new OnCancelListener() {
                        @Override
                        public void onCancel() {
                            isDownloading = false;
                            mBtnUpgrade.setVisibility(View.VISIBLE);
                        }
                    })
                    .setOnProgressListener(new OnProgressListener() {
                        @Override
                        public void onProgress(com.downloader.Progress progress) {
                            HyperLog.d(TAG, "onProgress:" + progress.currentBytes + "/" + progress.totalBytes);
                            // Example: 512 of 2048 bytes gives 51200/2048 = 25; multiplying before
                            // dividing keeps integer precision.
                            int value = (int) (progress.currentBytes * 100 / progress.totalBytes);
                            mTvStatus.setText(getString(R.string.downloading, value));
                            mProcessbar.setProgress(value);

                        }
                    })
                    .start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            HyperLog.d(TAG, "onDownloadComplete");
                            mTvStatus.setText(getString(R.string.downloading, 100));
                            mProcessbar.setProgress(100);
                            isDownloadComplete = true;
                            isDownloading = false;
                            // Flashing starts as soon as the file is complete.
                            startUpdate();
                        }

                        @Override
                        public void onError(com.downloader.Error error) {
                            HyperLog.e(TAG, "onError");
                            mTvStatus.setText(R.string.download_failure);
                            mProcessbar.setProgressDrawable(getDrawable(R.drawable.bg_progressbar_red));
                            mBtnUpgrade.setVisibility(View.VISIBLE);
                            mBtnUpgrade.setText(R.string.ota_update_try);
                            isDownloading = false;
                        }

                    });
        } else {
            HyperLog.e(TAG, "onError:download url error.");
            mTvStatus.setText(R.string.download_failure);
            mProcessbar.setProgressDrawable(getDrawable(R.drawable.bg_progressbar_red));
            mBtnUpgrade.setVisibility(View.VISIBLE);
            mBtnUpgrade.setText(R.string.ota_update_try);
            isDownloading = false;
        }
    }

    /**
     * Returns 1 when latestVersion is newer, -1 when currentVersion is newer, and 0 when they
     * match, comparing only the second and third dot-separated parts as integers.
     */
    public int compareVersion(String currentVersion, String latestVersion) {
        if (currentVersion.equals(latestVersion)) {
            return 0;
        }
        String[] versionArr1 = currentVersion.split("\\.");
        String[] versionArr2 = latestVersion.split("\\.");
        // Different part counts, such as "1.2" against "1.2.3", count as an available update.
        if (versionArr1.length != versionArr2.length) {
            HyperLog.e(TAG, "version length is not same");
            return 1;
        }
        // Expects at least three parts. Example: "1.2.3" against "1.2.10" has an equal part 1 and
        // 3 < 10, so it returns 1; "2.1.0" against "1.1.0" returns 0.
        HyperLog.d(TAG, "current 0=" + versionArr1[0] + " 1=" + versionArr1[1] + " 2=" + versionArr1[2]);

        // the first part of the version is not compared.
        if (Integer.parseInt(versionArr1[1]) > Integer.parseInt(versionArr2[1])) {
            return -1;
        } else if (Integer.parseInt(versionArr1[1]) < Integer.parseInt(versionArr2[1])) {
            return 1;
        } else {
            if (Integer.parseInt(versionArr1[2]) > Integer.parseInt(versionArr2[2])) {
                return -1;
            } else if (Integer.parseInt(versionArr1[2]) < Integer.parseInt(versionArr2[2])) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
