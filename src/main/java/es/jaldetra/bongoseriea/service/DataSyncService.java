/*
 * Keeps polling the paired scooter over Bluetooth while RuntimeData reports a connection. onCreate
 * starts two loops. The first is a main-thread Handler runnable that asks BluetoothHandler for the
 * temperature every 5 s. The second is a java.util.Timer task that runs every 1 s: it reads the
 * scooter state while none is stored, vibrates the phone when the stored state has the alarm bit
 * set, and reads the distance. Clients in the same process bind through LocalBinder and switch the
 * reading flags with enableBatteryAndTemperature, and onDestroy stops both loops.
 */
package es.jaldetra.bongoseriea.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;

import com.hypertrack.hyperlog.HyperLog;

import es.jaldetra.bongoseriea.Constants;
import es.jaldetra.bongoseriea.bean.RuntimeData;
import es.jaldetra.bongoseriea.ble.BluetoothHandler;

import java.util.Timer;
import java.util.TimerTask;

public class DataSyncService extends Service {

    private final Binder mBinder = new LocalBinder();
    private static final String TAG = "DataSyncService";

    /**
     * Period of the temperature runnable in milliseconds, 5 s.
     */
    private int mTimerBattery = 5 * 1000;
    /**
     * Period of the Timer task in milliseconds, 1 s.
     */
    private int mTimerSpeed = 1 * 1000;
    private int mCounter;
    /**
     * The Timer runs its task on its own background thread, so readScooterState, isAlarmOn and
     * readDistance are called off the main thread.
     */
    private Timer timer = new Timer();
    private Runnable runnable;
    private Handler handler;

    private boolean mGetBattery = false;
    private boolean mGetTemperature = false;
    private boolean mGetSpeed = false;
    private boolean mGetDistance = false;

    /**
     * Hands a bound client the service instance itself, so it can call enableBatteryAndTemperature
     * directly.
     */
    public class LocalBinder extends Binder {
        public DataSyncService getService() {
            return DataSyncService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        HyperLog.d(TAG, "onBind");
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HyperLog.d(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HyperLog.d(TAG, "onCreate");

        mGetBattery = true;
        mGetTemperature = true;
        mGetSpeed = true;
        mGetDistance = true;

        /* for checking temperature from the device */
        handler = new Handler();
        runnable = new Runnable() {

            @Override
            public void run() {

                //read the temperature
                if (RuntimeData.getInstance().isConnect() && mGetTemperature) {
                    BluetoothHandler.getInstance(getApplicationContext()).readTemperature();
                }
                // Reposts on every run, including while disconnected, so the loop lasts until
                // onDestroy removes the callback.
                handler.postDelayed(this, mTimerBattery);
            }
        };

        // start it with just a delay.
        handler.postDelayed(runnable, 1000);

        /* set the timer for reading data from the paired device */
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (RuntimeData.getInstance().isConnect()) {
                    /* get scooter running status */
                    if (RuntimeData.getInstance().getState() == Constants.BLE_STATE_INVALID) {
                        /* need to get them */
                        BluetoothHandler.getInstance(getApplicationContext()).readScooterState();
                    }

                    /* vibrate when the alarm is on */
                    isAlarmOn();

                    if (mGetDistance) {
                        /* get distance on the fly everytime */
                        BluetoothHandler.getInstance(getApplicationContext()).readDistance();
                    }
                }
            }
        };

        // First run after 1 s, then fixed-delay runs 1 s apart.
        timer.schedule(timerTask, 1000, mTimerSpeed);
    }

    @Override
    public void onDestroy() {
        HyperLog.d(TAG, "onDestroy");
        // Both loops are stopped here; a cancelled Timer can't be scheduled again, and a new
        // service instance creates a fresh one in its field initializer.
        timer.cancel();
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /* check alarm (bit 10 of the scooter state) */
    private boolean isAlarmOn()
    {
        // With no state read yet the method returns true without vibrating.
        short state = RuntimeData.getInstance().getState();
        if(state == Constants.BLE_STATE_INVALID) { //not got states yet
            HyperLog.e(TAG, "not got device state");
            return true;
        }

        // Tests a single bit of the state. For example, with the alarm at bit 10 as noted above, a
        // state of 0x0400 shifted right by 10 gives 1, so the phone vibrates.
        if(((state >> Constants.BLE_STATE_BIT_ALARM) & 0x01) != 0) {
            final Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Values are in milliseconds and start with a wait: 500 ms off, 1 s on, 500 ms off, 1
            // s on.
            long[] pattern = {500, 1000, 500, 1000};
            vibrator.vibrate(pattern, -1); // no repeat

            return true;
        }

        return false;
    }

    /**
     * With enable false, only speed and distance reading stop. Battery and temperature stay on, so
     * the temperature runnable keeps reading.
     */
    public void enableBatteryAndTemperature(boolean enable) {
        if(enable) {
            mGetBattery = true;
            mGetTemperature = true;
            mGetSpeed = true;
            mGetDistance = true;
        } else {
            mGetBattery = true;
            mGetTemperature = true;
            mGetSpeed = false;
            mGetDistance = false;
        }
    }


}
