package es.jaldetra.bongoseriea.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.guotu.iosdialog.ActionSheetDialog;
import com.hypertrack.hyperlog.HyperLog;

import es.jaldetra.bongoseriea.Constants;
import es.jaldetra.bongoseriea.R;
import es.jaldetra.bongoseriea.bean.BleEvent;
import es.jaldetra.bongoseriea.bean.RuntimeData;
import es.jaldetra.bongoseriea.ble.BluetoothHandler;
import es.jaldetra.bongoseriea.widget.SwitchButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Settings screen for the connected scooter. Speed unit, zero start, cruise and braking mode are
 * all stored as bits of one 16-bit state value. Every change saves that value to RuntimeData and
 * writes it to the scooter.
 */
public class SettingsActivity extends BaseActivity {
    @BindView(R.id.layout_my_scooter)
    RelativeLayout mRlMyScooter;

    @BindView(R.id.tv_scooter_name)
    TextView mTvScooterName;

    @BindView(R.id.layout_speed_unit)
    RelativeLayout mRlSpeedUnit;

    @BindView(R.id.tv_speed_unit)
    TextView mTvSpeedUnit;

    @BindView(R.id.layout_zerostart)
    RelativeLayout mRlZerostart;

    @BindView(R.id.layout_brake_mode)
    RelativeLayout mRlBrakeMode;

    @BindView(R.id.tv_brake_mode)
    TextView mTvBrakeMode;

    @BindView(R.id.layout_cruise_speed)
    RelativeLayout mRlCruise;

    @BindView(R.id.sb_zerostart)
    SwitchButton mSbZerostart;

    @BindView(R.id.sb_cruise_speed)
    SwitchButton mSbCruise;

    @BindView(R.id.tv_firmware_rev)
    TextView mTvFirmwareRev;

    @BindView(R.id.navigation)
    BottomNavigationView mNavigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        clearStatusBarColor();

        setTitle(R.string.title_activity_settings); // set header menu title
        setNavigationIcon(R.mipmap.ic_back_blue); // set header menu icon

        // The profile tab is preselected before the listener is attached, so this call does not
        // start AccountActivity and finish the screen.
        mNavigation.setSelectedItemId(R.id.navigation_profile);
        mNavigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        mSbZerostart.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                HyperLog.d(TAG, "onCheckedChanged:zerostart sb state:" + isChecked);
                onClickSbZerostart();
            }
        });

        mSbCruise.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                HyperLog.d(TAG, "onCheckedChanged:cruise sb state:" + isChecked);
                onClickSbCruiseSpeed();
            }
        });
    }

    /**
     * Register bus event to active Eventbus to receive bus
     */
    @Override
    public void onStart() {
        // Registration is paired with the unregister in onStop. EventBus rejects a second register
        // of the same subscriber, so the two must stay balanced.
        super.onStart();

        // Register bus event to receive status of Scooter.
        EventBus.getDefault().register(this);

        String btname = RuntimeData.getInstance().getBtname();
        String custname = RuntimeData.getInstance().getCustname();

        // A custom name takes precedence over the Bluetooth name whenever it is non-empty.
        if (TextUtils.isEmpty(custname)) {
            mTvScooterName.setText(btname);
        } else {
            mTvScooterName.setText(custname);
        }

        updateState();

        String fw_rev = RuntimeData.getInstance().getFirmwareRevision();

        if (TextUtils.isEmpty(fw_rev)) {
            mTvFirmwareRev.setText("");
        } else {
            // Drops the first two characters of the revision, so a non-empty revision must have at
            // least two characters.
            mTvFirmwareRev.setText(fw_rev.substring(2));
        }
    }

    /**
     * Unregister to unregister Eventbus.
     */
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Hides the help item of the options menu.
     *
     * @param menu menu to edit
     * @return always true, so the menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // The help item is assumed to be in the menu inflated by the base class.
        if (menu != null)
            menu.findItem(R.id.action_help).setVisible(false);

        return true;
    }

    /**
     * Overrides #Activity's onActivityResult method.
     * @see Activity#onActivityResult(int, int, Intent)
     */
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        // The request codes must match the ones passed to startActivityForResult below.
        if (requestCode == Constants.ACTIVITY_DEVICE_NAME_MODIFY) { // Scooter name
            if (resultCode == RESULT_OK) {
                String new_scooter_name = data.getStringExtra("scooter_name_new");
                mTvScooterName.setText(new_scooter_name);
                HyperLog.d(TAG, "set new name:" + new_scooter_name);

                RuntimeData.getInstance().saveCustname(new_scooter_name);
            }
        } else if (requestCode == Constants.ACTIVITY_BRAKE_MODE_MODIFY) { // Braking mode
            if (resultCode == RESULT_OK) {
                // A missing extra counts as soft. Any value other than soft or medium is shown as
                // extreme.
                int mode = data.getIntExtra("brake_mode", Constants.BRAKE_MODE_SOFT);
                short state = RuntimeData.getInstance().getState();

                if (mode == Constants.BRAKE_MODE_SOFT) {
                    mTvBrakeMode.setText(R.string.braking_mode_soft);
                } else if (mode == Constants.BRAKE_MODE_MEDIUM) {
                    mTvBrakeMode.setText(R.string.braking_mode_medium);
                } else {
                    mTvBrakeMode.setText(R.string.braking_mode_extreme);
                }

                HyperLog.d(TAG, "set new mode:" + mode + " old state:" + state);

                // Braking mode lives in bits 8 and 9. For example, state 0x0105 with mode 2
                // becomes 0x0005 after clearing and 0x0205 after the OR. Mode must stay within
                // 0..3 to fit in those two bits.
                int mask = ~(Constants.BRAKE_MODE_MASK << Constants.BLE_STATE_BIT_BRAKEMODEL);
                state = (short) (state & mask);

                state = (short) (state | (mode << Constants.BLE_STATE_BIT_BRAKEMODEL));

                HyperLog.d(TAG, "new state:" + state);

                // Update new status to dashboard and Scooter.
                RuntimeData.getInstance().saveState(state);
                BluetoothHandler.getInstance(getApplicationContext()).writeScooterState(state);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Redirect to #MyScooterActivity to change the name of the scooter.
     * @see MyScooterActivity
     */
    @OnClick(R.id.layout_my_scooter)
    public void onClickLayoutMyScooter() {
        Intent intent = new Intent(this, MyScooterActivity.class);
        intent.putExtra("scooter_name", mTvScooterName.getText().toString());
        // The result comes back in onActivityResult under this request code.
        startActivityForResult(intent, Constants.ACTIVITY_DEVICE_NAME_MODIFY);
    }

    /**
     * Sets the default speed units based on the parameter entered in the popup,
     * either miles or kilometers.
     */
    @OnClick(R.id.layout_speed_unit)
    public void onClickLayoutSpeedUnit() {
        new ActionSheetDialog(mContext).setCancelable(false).setCanceledOnTouchOutside(false)
                .addSheetItem(getString(R.string.speed_unit_km),
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                short state = RuntimeData.getInstance().getState();

                                // Bit 0 holds the speed unit: cleared means kilometres, set means
                                // miles. For example, 0x0007 becomes 0x0006.
                                int mask = ~(0x01);
                                state = (short) (state & mask);

                                // Update new status to dashboard and Scooter.
                                RuntimeData.getInstance().saveState(state);
                                BluetoothHandler.getInstance(getApplicationContext()).writeScooterState(state);
                                mTvSpeedUnit.setText(R.string.speed_unit_km);
                            }
                        })
                .addSheetItem(getString(R.string.speed_unit_mile),
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                short state = RuntimeData.getInstance().getState();
                                // Setting bit 0 selects miles. For example, 0x0006 becomes 0x0007.
                                state = (short) (state | 0x01);

                                // Update new status to dashboard and Scooter.
                                RuntimeData.getInstance().saveState(state);
                                BluetoothHandler.getInstance(getApplicationContext()).writeScooterState(state);
                                mTvSpeedUnit.setText(R.string.speed_unit_mile);
                            }
                        }).show();
    }

    /**
     * Click on the zerostart row; does nothing, the switch handles the change.
     */
    @OnClick(R.id.layout_zerostart)
    public void onClickLayoutZerostart() {
    }

    /**
     * Redirect to #BrakingModeActivity to change the state of Scooter's braking mode.
     * @see BrakingModeActivity
     */
    @OnClick(R.id.layout_brake_mode)
    public void onClickLayoutBrakeMode() {
        Intent intent = new Intent(this, BrakingModeActivity.class);
        intent.putExtra("brake_mode", RuntimeData.getInstance().getBrakeMode());
        // The result comes back in onActivityResult under this request code.
        startActivityForResult(intent, Constants.ACTIVITY_BRAKE_MODE_MODIFY);
    }

    /**
     * Click on the cruise speed row; does nothing, the switch handles the change.
     */
    @OnClick(R.id.layout_cruise_speed)
    public void onClickLayoutCruiseSpeed() {
    }

    /**
     * Redirect to #OtaActivity to update the firmware of Scooter.
     * @see OtaActivity
     */
    @OnClick(R.id.layout_ota)
    public void onClickLayoutOta() {
        Intent intent = new Intent(this, OtaActivity.class);
        startActivity(intent);
    }

    /**
     * Change actions when zerostart switch is clicked, set zerostart in the scooter.
     */
    @OnClick(R.id.sb_zerostart)
    public void onClickSbZerostart() {
        boolean zeroState = mSbZerostart.isChecked();

        HyperLog.d(TAG, "zero sb state:" + zeroState);

        // If the bluetooth connection with the scooter is disconnected.
        if (!RuntimeData.getInstance().isConnect()) {
            HyperLog.e(TAG, "zerostart onoff faiure because ble is not connect.");

            Toast.makeText(this, getString(R.string.ble_not_connect), Toast.LENGTH_LONG).show();
            return;
        }

        // If the states of the scooter has not been received.
        if (RuntimeData.getInstance().getState() == Constants.BLE_STATE_INVALID) {
            HyperLog.e(TAG, "not got device state");
            return;
        }

        short state = RuntimeData.getInstance().getState();

        HyperLog.d(TAG, "old state=" + state);

        // Zero start is bit 2. For example, 0x0000 becomes 0x0004 when switched on, and 0x0006
        // becomes 0x0002 when switched off.
        if (zeroState)
            state = (short) (state | (1 << Constants.BLE_STATE_BIT_ZEROSTART));
        else
            state = (short) (state & ~(1 << Constants.BLE_STATE_BIT_ZEROSTART));

        RuntimeData.getInstance().saveState(state);
        HyperLog.d(TAG, "new state=" + state);

        // Update new status to dashboard and Scooter.
        BluetoothHandler.getInstance(getApplicationContext()).writeScooterState(state);
    }

    /**
     * Change actions when cruise speed switch is clicked, set cruise speed in the scooter.
     */
    @OnClick(R.id.sb_cruise_speed)
    public void onClickSbCruiseSpeed() {
        boolean cruiseState = mSbCruise.isChecked();

        HyperLog.d(TAG, "cruise sb state:" + cruiseState);

        // If the bluetooth connection with the scooter is disconnected.
        if (!RuntimeData.getInstance().isConnect()) {
            HyperLog.e(TAG, "cruise onoff faiure because ble is not connect.");

            Toast.makeText(this, getString(R.string.ble_not_connect), Toast.LENGTH_LONG).show();
            return;
        }

        // If the states of the scooter has not been received.
        if (RuntimeData.getInstance().getState() == Constants.BLE_STATE_INVALID) {
            HyperLog.e(TAG, "not got device state");
            return;
        }

        short state = RuntimeData.getInstance().getState();

        HyperLog.d(TAG, String.format(
                "onClickSbCruiseSpeed1=0x" + "%04x", state));

        // Cruise is bit 1. For example, 0x0004 becomes 0x0006 when switched on, and 0x0006 becomes
        // 0x0004 when switched off.
        if (cruiseState)
            state = (short) (state | (1 << Constants.BLE_STATE_BIT_CRUISE));
        else
            state = (short) (state & ~(1 << Constants.BLE_STATE_BIT_CRUISE));

        RuntimeData.getInstance().saveState(state);

        // Update new status to dashboard and Scooter.
        BluetoothHandler.getInstance(getApplicationContext()).writeScooterState(state);

        HyperLog.d(TAG, String.format(
                "onClickSbCruiseSpeed2=0x" + "%04x", state));
    }

    /**
     * Update states of scooter reading the runtime info.
     */
    private void updateState() {
        if (RuntimeData.getInstance().isKmUnit()) {
            mTvSpeedUnit.setText(getString(R.string.speed_unit_km));
        } else {
            mTvSpeedUnit.setText(getString(R.string.speed_unit_mile));
        }

        if (RuntimeData.getInstance().isZeroStart()) {
            mSbZerostart.setChecked(false);
        } else {
            mSbZerostart.setChecked(true);
        }

        if (RuntimeData.getInstance().isCruise()) {
            HyperLog.d(TAG, "isCruise:set true");
            mSbCruise.setChecked(true);
        } else {
            HyperLog.d(TAG, "isCruise:set false");
            mSbCruise.setChecked(false);
        }

        int brakeMode = RuntimeData.getInstance().getBrakeMode();

        if (brakeMode == Constants.BRAKE_MODE_SOFT) {
            mTvBrakeMode.setText(R.string.braking_mode_soft);
        } else if (brakeMode == Constants.BRAKE_MODE_MEDIUM) {
            mTvBrakeMode.setText(R.string.braking_mode_medium);
        } else {
            mTvBrakeMode.setText(R.string.braking_mode_extreme);
        }
    }

    /**
     * When getting the bus event, come to this method
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleEvent(BleEvent event) {
        HyperLog.v(TAG, "GET event: " + event.getOpt() + "-->" + event.getVal());

        // Event kinds are matched by exact string. An event with an unknown kind is logged and
        // otherwise ignored.
        if (event.getOpt().equals(Constants.BLE_EVENT_CONNECT)) {
            // The value must be a Boolean for this kind of event, or the cast throws
            // ClassCastException.
            boolean valBool = (boolean) event.getVal();

            if (valBool) {
                // On every new connection the state is requested again, so the screen does not
                // keep showing values from before the link was lost.
                BluetoothHandler.getInstance(getApplicationContext()).readScooterState();
            }

            RuntimeData.getInstance().saveConnect(valBool);
        } else if (event.getOpt().equals(Constants.BLE_EVENT_STATE)) {
            // The value must be a Short for this kind of event. A boxed Integer would throw
            // ClassCastException.
            short state = (short) event.getVal();

            HyperLog.d(TAG, "got states intValue:0x" + Integer.toHexString(state));

            // Save the received state.
            RuntimeData.getInstance().saveState(state);

            updateState();
        } else if (event.getOpt().equals(Constants.BLE_EVENT_MANUFACTURER)) {
            String valStr = (String) event.getVal();

            HyperLog.d(TAG, "manufacture:" + valStr);

            RuntimeData.getInstance().saveManufacture(valStr);
        } else if (event.getOpt().equals(Constants.BLE_EVENT_FIRMWARE_REV)) {
            String valStr = (String) event.getVal();

            HyperLog.d(TAG, "firmware:" + valStr);

            // Only stored here. The firmware label is refreshed from RuntimeData in the next
            // onStart.
            RuntimeData.getInstance().saveFirmwareRevision(valStr);
        } else if (event.getOpt().equals(Constants.BLE_EVENT_MODEL)) {
            String valStr = (String) event.getVal();
            HyperLog.d(TAG, "model:" + valStr);
            RuntimeData.getInstance().saveModel(valStr);
        }
    }

    /**
     * Set activity view layout.
     *
     * @return Returns layout activity_settings
     */
    @Override
    public int getContentLayout() {
        return R.layout.activity_settings;
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
             = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_control:
                    Intent controlIntent = new Intent(SettingsActivity.this, ControlActivity.class);
                    startActivity(controlIntent);
                    // Each tab switch finishes this screen, so it is not left on the back stack.
                    finish();
                    return true;
                case R.id.navigation_profile:
                    Intent profileIntent = new Intent(SettingsActivity.this, AccountActivity.class);
                    startActivity(profileIntent);
                    finish();
                    return true;
            }

            return false;
        }

    };
}
