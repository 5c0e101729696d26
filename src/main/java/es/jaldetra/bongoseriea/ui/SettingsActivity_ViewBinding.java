/*
 * Connects SettingsActivity's annotated fields and click handlers to the views in its layout, and
 * undoes that connection in unbind. The constructor looks up each view id under a root view, casts
 * it to the field's type and stores it on the activity. Rows and switches that have a click
 * handler get a listener that forwards to the matching activity method, and each such view is also
 * kept in a private field. unbind must run at most once, after which the activity's view fields
 * are null and the kept views no longer call back into it.
 */
package es.jaldetra.bongoseriea.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import es.jaldetra.bongoseriea.R;
import es.jaldetra.bongoseriea.widget.SwitchButton;

public class SettingsActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value is how unbind detects a second
   * call.
   */
  private SettingsActivity target;

  /**
   * These references exist so unbind can detach every click listener it installed; the OTA row has
   * no activity field, so viewOta is the only handle on it.
   */
  private View viewMyScooter;
  private View viewSpeedUnit;
  private View viewZerostart;
  private View viewBrakeMode;
  private View viewCruiseSpeed;
  private View viewSbZerostart;
  private View viewSbCruise;
  private View viewOta;

  public SettingsActivity_ViewBinding(SettingsActivity target) {
    // Uses the window's decor view as the search root, so the activity's content layout must
    // already be set before this constructor runs, or the required lookups find nothing.
    this(target, target.getWindow().getDecorView());
  }

  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    View view;
    // The description string names the field and handler, and ButterKnife uses it in the error it
    // throws when the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.layout_my_scooter, "field 'mRlMyScooter' and method 'onClickLayoutMyScooter'");
    target.mRlMyScooter = Utils.castView(view, R.id.layout_my_scooter, "field 'mRlMyScooter'", RelativeLayout.class);
    viewMyScooter = view;
    // The debouncing listener drops rapid repeat taps, so a double tap opens MyScooterActivity
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLayoutMyScooter();
      }
    });
    // Display-only views are found and cast in one call and get no listener or kept reference.
    target.mTvScooterName = Utils.findRequiredViewAsType(source, R.id.tv_scooter_name, "field 'mTvScooterName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_speed_unit, "field 'mRlSpeedUnit' and method 'onClickLayoutSpeedUnit'");
    target.mRlSpeedUnit = Utils.castView(view, R.id.layout_speed_unit, "field 'mRlSpeedUnit'", RelativeLayout.class);
    viewSpeedUnit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLayoutSpeedUnit();
      }
    });
    target.mTvSpeedUnit = Utils.findRequiredViewAsType(source, R.id.tv_speed_unit, "field 'mTvSpeedUnit'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_zerostart, "field 'mRlZerostart' and method 'onClickLayoutZerostart'");
    target.mRlZerostart = Utils.castView(view, R.id.layout_zerostart, "field 'mRlZerostart'", RelativeLayout.class);
    viewZerostart = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLayoutZerostart();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_brake_mode, "field 'mRlBrakeMode' and method 'onClickLayoutBrakeMode'");
    target.mRlBrakeMode = Utils.castView(view, R.id.layout_brake_mode, "field 'mRlBrakeMode'", RelativeLayout.class);
    viewBrakeMode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLayoutBrakeMode();
      }
    });
    target.mTvBrakeMode = Utils.findRequiredViewAsType(source, R.id.tv_brake_mode, "field 'mTvBrakeMode'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_cruise_speed, "field 'mRlCruise' and method 'onClickLayoutCruiseSpeed'");
    target.mRlCruise = Utils.castView(view, R.id.layout_cruise_speed, "field 'mRlCruise'", RelativeLayout.class);
    viewCruiseSpeed = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLayoutCruiseSpeed();
      }
    });
    view = Utils.findRequiredView(source, R.id.sb_zerostart, "field 'mSbZerostart' and method 'onClickSbZerostart'");
    target.mSbZerostart = Utils.castView(view, R.id.sb_zerostart, "field 'mSbZerostart'", SwitchButton.class);
    viewSbZerostart = view;
    // The activity also calls onClickSbZerostart from this switch's checked-change listener, so
    // both a click and a state change reach the same handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSbZerostart();
      }
    });
    view = Utils.findRequiredView(source, R.id.sb_cruise_speed, "field 'mSbCruise' and method 'onClickSbCruiseSpeed'");
    target.mSbCruise = Utils.castView(view, R.id.sb_cruise_speed, "field 'mSbCruise'", SwitchButton.class);
    viewSbCruise = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSbCruiseSpeed();
      }
    });
    target.mTvFirmwareRev = Utils.findRequiredViewAsType(source, R.id.tv_firmware_rev, "field 'mTvFirmwareRev'", TextView.class);
    target.mNavigation = Utils.findRequiredViewAsType(source, R.id.navigation, "field 'mNavigation'", BottomNavigationView.class);
    // Only a method is bound for the OTA row, so it is stored here but never assigned to an
    // activity field.
    view = Utils.findRequiredView(source, R.id.layout_ota, "method 'onClickLayoutOta'");
    viewOta = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLayoutOta();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied and cleared before anything else, so a second unbind throws without
    // touching the views.
    SettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRlMyScooter = null;
    target.mTvScooterName = null;
    target.mRlSpeedUnit = null;
    target.mTvSpeedUnit = null;
    target.mRlZerostart = null;
    target.mRlBrakeMode = null;
    target.mTvBrakeMode = null;
    target.mRlCruise = null;
    target.mSbZerostart = null;
    target.mSbCruise = null;
    target.mTvFirmwareRev = null;
    target.mNavigation = null;

    // The anonymous listeners capture the activity, so removing them stops the views from holding
    // a reference to it after unbind.
    viewMyScooter.setOnClickListener(null);
    viewMyScooter = null;
    viewSpeedUnit.setOnClickListener(null);
    viewSpeedUnit = null;
    viewZerostart.setOnClickListener(null);
    viewZerostart = null;
    viewBrakeMode.setOnClickListener(null);
    viewBrakeMode = null;
    viewCruiseSpeed.setOnClickListener(null);
    viewCruiseSpeed = null;
    viewSbZerostart.setOnClickListener(null);
    viewSbZerostart = null;
    viewSbCruise.setOnClickListener(null);
    viewSbCruise = null;
    viewOta.setOnClickListener(null);
    viewOta = null;
  }
}
