/*
 * Shows live scooter readings (battery, speed, distance, temperature, light and speed mode) and
 * sends light and gear changes back over Bluetooth. Readings arrive as BleEvent posts on the main
 * thread, but only between onStart and onStop, when the fragment is registered on the default
 * EventBus. Battery, temperature and speed events update views directly; distance and state events
 * are saved to the RuntimeData singleton first and then redrawn from it. Light and gear changes
 * read the shared state word from RuntimeData, change its bits, save it back and write it to the
 * device through BluetoothHandler. onResume redraws from RuntimeData and requests a battery
 * reading.
 */
package es.jaldetra.bongoseriea.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.guotu.iosdialog.AlertDialog;
import com.hypertrack.hyperlog.HyperLog;

import es.jaldetra.bongoseriea.Constants;
import es.jaldetra.bongoseriea.R;
import es.jaldetra.bongoseriea.bean.BleEvent;
import es.jaldetra.bongoseriea.bean.RuntimeData;
import es.jaldetra.bongoseriea.ble.BluetoothHandler;
import es.jaldetra.bongoseriea.widget.CustomImageView;
import es.jaldetra.bongoseriea.widget.DialogOptions;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ControlInfoFragment extends Fragment {
  private static final String TAG = "ControlInfoFragment";

  @BindView(R.id.iv_battery)
  ImageView mIvBattery;

  @BindView(R.id.tv_speed)
  TextView mTvSpeed;

  @BindView(R.id.tv_speed_mode)
  TextView mTvSpeedMode;

  @BindView(R.id.tv_speed_unit)
  TextView mTvSpeedUnit;

  @BindView(R.id.tv_total_distance)
  TextView mTvTotalDistance;

  @BindView(R.id.tv_current_distance)
  TextView mTvCurrentDistance;

  @BindView(R.id.cb_light)
  CheckBox mCbLight;

  @BindView(R.id.iv_temperature)
  CustomImageView mIvTemperature;

  @BindView(R.id.layout_search_button)
  RelativeLayout mRlSearchButton;

  private Unbinder unbinder;

  /**
   * These are static, so the measured gauge size and the last temperature outlive this instance
   * and are shared by every instance; updateTemperature draws nothing while the width is still 0.
   */
  private static int mIvTemperatueWidth;
  private static int mIvTemperatueHeight;
  /**
   * Holds the temperature as an offset from 19, in the range 1 to 131 (20 to 150 degrees); the
   * initial 1 draws the lowest reading.
   */
  private static int mTemperatureValue = 1;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.page_control, container, false);
    unbinder = ButterKnife.bind(this, view);
    // Measured before layout, once per view creation; updateTemperature depends on these statics
    // being set.
    mIvTemperatueWidth = getViewWidth(mIvTemperature);
    mIvTemperatueHeight = getViewHeight(mIvTemperature);
    HyperLog.d(TAG, "onCreateView:" + mIvTemperatueWidth + "*" + mIvTemperatueHeight);
    return view;
  }

  // 获取控件的宽度
  public int getViewWidth(ImageView imageView) {
    // Calling measure updates the view's measured size as a side effect; the result is read
    // straight back.
    imageView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    return imageView.getMeasuredWidth();
  }

  // 获取控件的高度
  public int getViewHeight(ImageView imageView) {
    imageView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    return imageView.getMeasuredHeight();
  }

  @Override
  public void onDestroyView() {
    // Nulls every bound view; this is safe against late events because onStop, which unregisters
    // from EventBus, runs before onDestroyView.
    unbinder.unbind();
    super.onDestroyView();
  }

  @Override public void onStart(){
    super.onStart();
    // Paired with the unregister in onStop, so events reach this fragment only while it is
    // started.
    EventBus.getDefault().register(this);
  }

  @Override public void onStop(){
    EventBus.getDefault().unregister(this);
    super.onStop();
  }

  @Override
  public void onResume() {
    super.onResume();
    updateState();
    updateTemperature();
    // Asks the device for a fresh battery reading each time the page becomes visible.
    BluetoothHandler.getInstance(getActivity().getApplicationContext()).readBatteryLevel();
  }

  private void turnLightsOn() {
    short state = RuntimeData.getInstance().getState();
    // The local copy is saved before the write so both match.
    state |= 1 << Constants.BLE_STATE_BIT_LIGHT;
    RuntimeData.getInstance().saveState(state);
    BluetoothHandler.getInstance(getActivity().getApplicationContext()).writeScooterState(state);
  }

  private void turnLightsOff() {
    short state = RuntimeData.getInstance().getState();
    // Clears only the light bit, leaving the other state bits as they are; if the bit were 3,
    // state 0x000F would become 0x0007.
    state &= ~(1 << Constants.BLE_STATE_BIT_LIGHT);
    RuntimeData.getInstance().saveState(state);
    BluetoothHandler.getInstance(getActivity().getApplicationContext()).writeScooterState(state);
  }

  @OnClick(R.id.cb_light)
  public void onClickCbLight() {
    // A CheckBox toggles itself before the click handler runs, so this is the newly requested
    // state; each early return reverts it with setChecked(!on).
    boolean on = mCbLight.isChecked();
    HyperLog.d(TAG, "light cb state:" + on);

    if (!RuntimeData.getInstance().isConnect()) {
      HyperLog.e(TAG, "light onoff faiure because ble is not connect.");
      mCbLight.setChecked(!on);
      return;
    } else {
      // BLE_STATE_INVALID means no state has come from the device yet, so there are no bits to
      // change safely.
      if (RuntimeData.getInstance().getState() == Constants.BLE_STATE_INVALID){
        HyperLog.e(TAG, "onClickCbLight:not got device state");
        mCbLight.setChecked(!on);
        return;
      }
      short state = RuntimeData.getInstance().getState();

      // Switching on writes at once; switching off first shows a non-cancelable dialog, and
      // turnLightsOff runs only from its right button.
      if(on) {
        state |= 1 << Constants.BLE_STATE_BIT_LIGHT;
        RuntimeData.getInstance().saveState(state);
        BluetoothHandler.getInstance(getActivity().getApplicationContext()).writeScooterState(state);
      }else{
        AlertDialog alertDialog = new AlertDialog(getActivity())
          .setCancelable(false)
          .setTitle(getString(R.string.lights_on_title))
          .setMessage(getString(R.string.lights_on_message))
          .setRightButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnLightsOff();
            }
          });
        alertDialog.show();
      }
    }
  }

  @OnClick(R.id.tv_speed_mode)
  void onClickSpeedMode() {
    int sport = getMotorGear();
    // Any gear value above SPORT is shown as ECO when picking the dialog's current choice.
    if(sport > Constants.SPORT_MODE_SPORT){
      sport = Constants.SPORT_MODE_ECO;
    }
    HyperLog.d(TAG, "sport current:" + sport);
    DialogOptions.showDialogOptions(getActivity(), sport, new DialogOptions.ResultCallBack() {
      @Override
      public void callback(int sport) {
        HyperLog.d(TAG, "sport set to:" + sport);
        // The label is set from the chosen value here, not read back from the device state.
        setMotorGear(sport);
        if (sport == Constants.SPORT_MODE_ECO)
          mTvSpeedMode.setText(getString(R.string.speed_mode_eco));
        else if (sport == Constants.SPORT_MODE_NORMAL)
          mTvSpeedMode.setText(getString(R.string.speed_mode_normal));
        else if (sport == Constants.SPORT_MODE_SPORT)
          mTvSpeedMode.setText(getString(R.string.speed_mode_sport));
      }
    });
  }

  @OnClick(R.id.layout_search_button)
  void OnClickSearchButton(){
    // Opens the place search screen on top of the current activity.
    Intent intent = new Intent(getActivity(), PlaceSearchActivity.class);
    startActivity(intent);
  }

  private void updateTemperature() {
    if (mIvTemperatueWidth > 0){
      HyperLog.d(TAG, "updateTemperature:" + mTemperatureValue);
      // Worked numbers for height 100: h is 28.48 and range is 43.03. With a value of 65, 65 / 130
      // of the range is 21.52, so y is 28.48 + 43.03 - 21.52, about 50.
      double h = mIvTemperatueHeight * 0.2848249;
      double range = mIvTemperatueHeight - 2.0 * h;
      int y = (int)(h + range - range * mTemperatureValue / 130.0);
      // The rectangle runs across the full width from y down to the bottom, so a hotter reading
      // gives a smaller y and a taller rectangle.
      mIvTemperature.setRect(new Rect(0, y, mIvTemperatueWidth, mIvTemperatueHeight));
    }
  }

  /**
   * Extracts the gear field: the state is shifted right by BLE_STATE_BIT_MOTORGEARL and masked
   * with SPORT_MODE_MASK; ECO is the fallback when the state is unknown.
   */
  private int getMotorGear() {
    short state = RuntimeData.getInstance().getState();
    if (state == Constants.BLE_STATE_INVALID){
      HyperLog.e(TAG, "getMotorGear:not got device state");
      return Constants.SPORT_MODE_ECO;
    }
    return (state >> Constants.BLE_STATE_BIT_MOTORGEARL) & Constants.SPORT_MODE_MASK;
  }

  private void setMotorGear(int gear) {
    short state = RuntimeData.getInstance().getState();
    if (state == Constants.BLE_STATE_INVALID){
      HyperLog.e(TAG, "setMotorGear:not got device state");
      return;
    }
    // Clears the whole gear field before ORing in the new gear, so the gear must fit within
    // SPORT_MODE_MASK or it spills into neighbouring bits.
    state &= ~(Constants.SPORT_MODE_MASK << Constants.BLE_STATE_BIT_MOTORGEARL);
    state |= gear << Constants.BLE_STATE_BIT_MOTORGEARL;
    RuntimeData.getInstance().saveState(state);
    BluetoothHandler.getInstance(getActivity().getApplicationContext()).writeScooterState(state);
  }

  /**
   * Uses 1/T = ln(R/R0)/B + 1/T0 with B = 4250 and T0 = 298.15 K, then converts to Celsius. raw /
   * 100 is integer division, so raw 10000 gives ratio 1.0, ln 0, and 25 degrees. Any raw below 100
   * gives log(0) = -Infinity, which yields -273; the caller clamps that up to 20.
   */
  private int  Calculate_Temperature(int raw)
  {
    double Temperature;
    Temperature = 1 / (Math.log(raw / 100 / 100.0) / 4250 + 1 / 298.15) - 273.15;
    return ((int)Temperature);
  }

  private void updateDistance() {
    // Stored distances are in tenths, so 1234 shows as 123.4.
    float distance = (float) (RuntimeData.getInstance().getDistance() / 10.0);
    float current_distance = (float) (RuntimeData.getInstance().getCurrentDistance() / 10.0);

    if (RuntimeData.getInstance().isKmUnit()) {
      mTvTotalDistance.setText(getString(R.string.total_distance_km, distance));
      mTvCurrentDistance.setText(getString(R.string.current_distance_km, current_distance));
    } else {
      // Miles are derived by dividing kilometres by 1.6, so 100.0 km shows as 62.5.
      mTvTotalDistance.setText(getString(R.string.total_distance_mph, (float) (distance / 1.6)));
      mTvCurrentDistance
          .setText(getString(R.string.current_distance_mph, (float) (current_distance / 1.6)));
    }
  }

  public void updateState(){
    // Setting the check state from code does not fire the click handler, so this redraw sends
    // nothing to the device.
    if (RuntimeData.getInstance().isLightOn()){
      mCbLight.setChecked(true);
    }else {
      mCbLight.setChecked(false);
    }

    if (RuntimeData.getInstance().isKmUnit()) {
      mTvSpeedUnit.setText(getString(R.string.speed_unit_km));
    } else {
      mTvSpeedUnit.setText(getString(R.string.speed_unit_mile));
    }

    // A gear value that matches none of the three modes leaves the label as it was.
    int gear = RuntimeData.getInstance().getMotorGear();
    if (gear == Constants.SPORT_MODE_ECO) {
      mTvSpeedMode.setText(getString(R.string.speed_mode_eco));
    } else if (gear == Constants.SPORT_MODE_NORMAL) {
      mTvSpeedMode.setText(getString(R.string.speed_mode_normal));
    } else if (gear == Constants.SPORT_MODE_SPORT) {
      mTvSpeedMode.setText(getString(R.string.speed_mode_sport));
    }
  }

  /**
   * ThreadMode.MAIN delivers events on the UI thread, so every branch can touch views directly.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onBleEvent(BleEvent event){
    HyperLog.v(TAG, "GET event: " + event.getOpt() + "-->" + event.getVal());

    // The first four event names are matched ignoring case; BLE_EVENT_DISTANCE and
    // BLE_EVENT_STATE must match exactly.
    if (event.getOpt().equalsIgnoreCase(Constants.BLE_EVENT_BATTERY)) {
      // The value is clamped to 310 to 420 and scaled to 0 to 100. For example, 365 gives 55 * 100
      // / 110 = 50, which is below 60 and picks the third image.
      int batt = (Integer) event.getVal();
      HyperLog.d(TAG, "batt intValue:" + batt);
      if (batt < 310) batt = 310;
      if (batt >= 420) batt = 420;
      int level = (batt - 310) * 100 / (420 - 310);

      if (level < 10) {
        mIvBattery.setImageResource(R.mipmap.ic_counter_bat_1);
      } else if (level < 30) {
        mIvBattery.setImageResource(R.mipmap.ic_counter_bat_2);
      } else if (level < 60) {
        mIvBattery.setImageResource(R.mipmap.ic_counter_bat_3);
      } else if (level < 90) {
        mIvBattery.setImageResource(R.mipmap.ic_counter_bat_4);
      } else {
        mIvBattery.setImageResource(R.mipmap.ic_counter_bat_5);
      }
    } else if (event.getOpt().equalsIgnoreCase(Constants.BLE_EVENT_BATTERY_LEVEL)) {
      int level = (Integer) event.getVal();

      int[] BATTERY_IMAGES = {R.mipmap.ic_counter_bat_1,
          R.mipmap.ic_counter_bat_2,
          R.mipmap.ic_counter_bat_3,
          R.mipmap.ic_counter_bat_4,
          R.mipmap.ic_counter_bat_5};
      // Levels 1 to 5 pick an image directly; 0 or anything above 5 hides the icon.
      if (level == 0 || level > BATTERY_IMAGES.length) {
        mIvBattery.setVisibility(View.INVISIBLE);
      } else {
        mIvBattery.setVisibility(View.VISIBLE);
        mIvBattery.setImageResource(BATTERY_IMAGES[level - 1]);
      }
    } else if (event.getOpt().equalsIgnoreCase(Constants.BLE_EVENT_TEMPERATURE)) {
      int value = Calculate_Temperature((Integer) event.getVal());
      HyperLog.d(TAG, "temperature:" + value);
      // After clamping, storing value - 19 keeps the gauge value between 1 and 131; for example,
      // 85 degrees is stored as 66.
      if (value < 20) value = 20;
      if (value > 150) value = 150;
      if (value < 20 || value > 150) return;
      mTemperatureValue = value - 19;

      updateTemperature();
    } else if (event.getOpt().equalsIgnoreCase(Constants.BLE_EVENT_SPEED)) {
      int speed = (Integer) event.getVal();
      HyperLog.d(TAG, "speed intValue:" + speed);
      if (RuntimeData.getInstance().isKmUnit()) {
        // Speed arrives in tenths, and integer division truncates: 257 shows 25. In miles it
        // becomes 25 / 1.6 = 15.6, which shows as 15.
        mTvSpeed.setText(String.valueOf(speed / 10));
      } else {
        mTvSpeed.setText(String.valueOf((int) (speed / 10 / 1.6)));
      }
    } else if (event.getOpt().equals(Constants.BLE_EVENT_DISTANCE)) {
      int distance = (Integer) event.getVal();
      HyperLog.d(TAG, "distance intValue:" + distance);
      // Both distance labels are redrawn from RuntimeData after saving, not from the event value.
      RuntimeData.getInstance().saveDistance(distance);

      updateDistance();
    } else if (event.getOpt().equals(Constants.BLE_EVENT_STATE)) {
      // The state payload must be a Short, or this cast throws.
      short state = (Short) event.getVal();
      HyperLog.d(TAG, "states intValue:0x" + Integer.toHexString(state));
      RuntimeData.getInstance().saveState(state);

      updateState();
    }
  }
}
