/*
 * Checks in the background whether the connected device is listed in the Firebase Realtime
 * Database. onCreate posts a runnable on a Handler that first fires after 1 s. While RuntimeData
 * reports a connection, the runnable queries the "lics" node for children whose macaddr equals the
 * stored address. The query result sets the shared app state to 1 when there is a match and 0 when
 * there is none. The runnable reposts itself every 10 s only while the app state is still 3, so a
 * result of 0 or 1 ends the polling.
 */
package es.jaldetra.bongoseriea.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.hypertrack.hyperlog.HyperLog;

import es.jaldetra.bongoseriea.bean.RuntimeData;

public class AppStateService extends Service {

    private static final String TAG = "AppStateService";

    /**
     * Delay between retries in milliseconds, 10 s.
     */
    private int mTimer = 10 * 1000;
    private Runnable runnable;
    private Handler handler;

    public AppStateService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        HyperLog.d(TAG, "onBind");
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        HyperLog.d(TAG, "onUnBind");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        HyperLog.d(TAG, "onDestroy");
        super.onDestroy();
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

        // onCreate runs on the main thread, so this Handler and every run of the runnable use the
        // main looper.
        handler = new Handler();
        runnable = new Runnable() {

            @Override
            public void run() {

                //query the device state
                if (RuntimeData.getInstance().isConnect()) {
                    QueryDatabase();
                }

                // The query is asynchronous, so right after the first query this check usually
                // still sees 3 and schedules another run; polling stops on the first run after the
                // listener has stored 0 or 1. While disconnected, the loop keeps waiting without
                // querying.
                if (RuntimeData.getInstance().getAppState() == 3) {
                    handler.postDelayed(this, mTimer);
                    HyperLog.d(TAG, "retry...");
                }
            }
        };

        handler.postDelayed(runnable, 1000); // start it with just a delay.
    }

    private void QueryDatabase() {
        String macAddress = RuntimeData.getInstance().getMacaddr();
        // A null address or one shorter than 12 characters skips the query and leaves the state as
        // it was, so the runnable keeps retrying while it is 3.
        if(null == macAddress || macAddress.length()<12) {
            HyperLog.e(TAG, "mac is null?");
            return;
        }

        FirebaseDatabase.getInstance().getReference()
                .child("lics").orderByChild("macaddr")
                .equalTo(macAddress)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        long count = dataSnapshot.getChildrenCount();
                        // Any count above zero marks the device as supported; two matching records
                        // still give state 1.
                        if(count > 0) {
                            /* support the device */
                            RuntimeData.getInstance().setAppState(1);
                        } else {
                            /* it's not supported device */
                            RuntimeData.getInstance().setAppState(0);
                        }
                    }

                    // A cancelled query leaves the app state unchanged, so the runnable tries
                    // again on its next run if the state is still 3.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Getting states failed, log a message
                        HyperLog.w(TAG, "getDeviceState:onCancelled",
                                databaseError.toException());
                    }
                });
    }
}
