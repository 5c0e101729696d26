/*
 * Binds ControlInfoFragment's views to its fields by id and wires three views to its click
 * handlers through debouncing listeners. unbind nulls every field, removes those listeners and
 * throws if called twice. Each clickable view is kept in its own field so that unbind can still
 * reach it after the fragment's fields are cleared.
 */
package es.jaldetra.bongoseriea.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import es.jaldetra.bongoseriea.R;
import es.jaldetra.bongoseriea.widget.CustomImageView;

public class ControlInfoFragment_ViewBinding implements Unbinder {
  private ControlInfoFragment target;

  private View speedModeClickView;
  private View lightClickView;
  private View searchClickView;

  public ControlInfoFragment_ViewBinding(ControlInfoFragment target, View source) {
    this.target = target;

    target.mIvBattery = Utils.findRequiredViewAsType(source, R.id.iv_battery, "field 'mIvBattery'", ImageView.class);
    target.mTvSpeed = Utils.findRequiredViewAsType(source, R.id.tv_speed, "field 'mTvSpeed'", TextView.class);
    // Reused for the three views that need both a field and a handler: each is found once, cast
    // for the field, then kept for unbind.
    View view;
    view = Utils.findRequiredView(source, R.id.tv_speed_mode, "field 'mTvSpeedMode' and method 'onClickSpeedMode'");
    target.mTvSpeedMode = Utils.castView(view, R.id.tv_speed_mode, "field 'mTvSpeedMode'", TextView.class);
    speedModeClickView = view;
    // The debouncing listener drops clicks that arrive before the previous one has finished, so a
    // double tap does not open two dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // The listener holds the constructor's target, not this.target, which is why unbind must
        // remove it to stop calls after clearing.
        target.onClickSpeedMode();
      }
    });
    target.mTvSpeedUnit = Utils.findRequiredViewAsType(source, R.id.tv_speed_unit, "field 'mTvSpeedUnit'", TextView.class);
    target.mTvTotalDistance = Utils.findRequiredViewAsType(source, R.id.tv_total_distance, "field 'mTvTotalDistance'", TextView.class);
    target.mTvCurrentDistance = Utils.findRequiredViewAsType(source, R.id.tv_current_distance, "field 'mTvCurrentDistance'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cb_light, "field 'mCbLight' and method 'onClickCbLight'");
    target.mCbLight = Utils.castView(view, R.id.cb_light, "field 'mCbLight'", CheckBox.class);
    lightClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickCbLight();
      }
    });
    target.mIvTemperature = Utils.findRequiredViewAsType(source, R.id.iv_temperature, "field 'mIvTemperature'", CustomImageView.class);
    view = Utils.findRequiredView(source, R.id.layout_search_button, "field 'mRlSearchButton' and method 'OnClickSearchButton'");
    target.mRlSearchButton = Utils.castView(view, R.id.layout_search_button, "field 'mRlSearchButton'", RelativeLayout.class);
    searchClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClickSearchButton();
      }
    });
  }

  @Override
  public void unbind() {
    ControlInfoFragment target = this.target;
    // this.target doubles as the bound flag, so a second unbind fails here instead of
    // dereferencing the nulled click views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvBattery = null;
    target.mTvSpeed = null;
    target.mTvSpeedMode = null;
    target.mTvSpeedUnit = null;
    target.mTvTotalDistance = null;
    target.mTvCurrentDistance = null;
    target.mCbLight = null;
    target.mIvTemperature = null;
    target.mRlSearchButton = null;

    // Removing the listeners drops their references to the fragment, so the views no longer reach
    // it after unbinding.
    speedModeClickView.setOnClickListener(null);
    speedModeClickView = null;
    lightClickView.setOnClickListener(null);
    lightClickView = null;
    searchClickView.setOnClickListener(null);
    searchClickView = null;
  }
}
