/*
 * Looks up LinkingActivity's views inside a source view and stores them in its fields. Six of them
 * are display-only text views; the seventh is the device row, whose debounced listener forwards
 * clicks to onClickLayoutDevice. The one-argument constructor searches the window's decor view, so
 * the content view must be set first. unbind nulls the fields, detaches the listener and throws if
 * called twice.
 */
package es.jaldetra.bongoseriea.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import es.jaldetra.bongoseriea.R;

/**
 * Binds LinkingActivity's three model/state text pairs and the device row with its click handler.
 */
public class LinkingActivity_ViewBinding implements Unbinder {
  private LinkingActivity target;

  /**
   * Held so unbind can remove the listener from the same view after the field is cleared.
   */
  private View viewDevice;

  public LinkingActivity_ViewBinding(LinkingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LinkingActivity_ViewBinding(final LinkingActivity target, View source) {
    this.target = target;

    View view;
    target.mTvModel = Utils.findRequiredViewAsType(source, R.id.tv_model, "field 'mTvModel'", TextView.class);
    target.mTvDeviceState = Utils.findRequiredViewAsType(source, R.id.tv_device_state, "field 'mTvDeviceState'", TextView.class);
    target.mTvModel2 = Utils.findRequiredViewAsType(source, R.id.tv_model2, "field 'mTvModel2'", TextView.class);
    target.mTvDeviceState2 = Utils.findRequiredViewAsType(source, R.id.tv_device_state2, "field 'mTvDeviceState2'", TextView.class);
    target.mTvModel3 = Utils.findRequiredViewAsType(source, R.id.tv_model3, "field 'mTvModel3'", TextView.class);
    target.mTvDeviceState3 = Utils.findRequiredViewAsType(source, R.id.tv_device_state3, "field 'mTvDeviceState3'", TextView.class);
    // The same view serves as field and click source, so it is found once and then cast.
    view = Utils.findRequiredView(source, R.id.layout_device, "field 'mLayoutDevice' and method 'onClickLayoutDevice'");
    target.mLayoutDevice = Utils.castView(view, R.id.layout_device, "field 'mLayoutDevice'", RelativeLayout.class);
    viewDevice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLayoutDevice();
      }
    });
  }

  @Override
  public void unbind() {
    LinkingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvModel = null;
    target.mTvDeviceState = null;
    target.mTvModel2 = null;
    target.mTvDeviceState2 = null;
    target.mTvModel3 = null;
    target.mTvDeviceState3 = null;
    target.mLayoutDevice = null;

    // The listener captures the activity; removing it lets the activity be collected.
    viewDevice.setOnClickListener(null);
    viewDevice = null;
  }
}
