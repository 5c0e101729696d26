/*
 * Wires OtaActivity's views and click handler. The constructor looks up each bound id in a root
 * view, assigns the view to its field, and attaches a debounced click listener that calls
 * onClickBtnUpgrade; unbind reverses all of this.
 */
package es.jaldetra.bongoseriea.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import es.jaldetra.bongoseriea.R;

public class OtaActivity_ViewBinding implements Unbinder {
  private OtaActivity target;

  private View view7f09005a;

  /**
   * Uses the window's decor view as the root for every lookup.
   */
  public OtaActivity_ViewBinding(OtaActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public OtaActivity_ViewBinding(final OtaActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup is required: the description string names the field in the error raised when the
    // view is absent or of another type.
    target.mRtlInformation = Utils.findRequiredViewAsType(source, R.id.layout_information, "field 'mRtlInformation'", RelativeLayout.class);
    target.mTvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'mTvStatus'", TextView.class);
    target.mTvFirmwareVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'mTvFirmwareVersion'", TextView.class);
    target.mIvIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mIvIcon'", ImageView.class);
    target.mTvInfoTitle = Utils.findRequiredViewAsType(source, R.id.tv_information_title, "field 'mTvInfoTitle'", TextView.class);
    target.mTvInfo = Utils.findRequiredViewAsType(source, R.id.tv_information, "field 'mTvInfo'", TextView.class);
    target.mProcessbar = Utils.findRequiredViewAsType(source, R.id.pb_process, "field 'mProcessbar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.btn_upgrade, "field 'mBtnUpgrade' and method 'onClickBtnUpgrade'");
    target.mBtnUpgrade = Utils.castView(view, R.id.btn_upgrade, "field 'mBtnUpgrade'", Button.class);
    view7f09005a = view;
    // DebouncingOnClickListener drops a click that follows right after another, so a double tap
    // calls onClickBtnUpgrade once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtnUpgrade();
      }
    });
  }

  @Override
  public void unbind() {
    OtaActivity target = this.target;
    // A second unbind throws; target is cleared first so the fields and listener are released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRtlInformation = null;
    target.mTvStatus = null;
    target.mTvFirmwareVersion = null;
    target.mIvIcon = null;
    target.mTvInfoTitle = null;
    target.mTvInfo = null;
    target.mProcessbar = null;
    target.mBtnUpgrade = null;

    // Removing the listener drops its reference back to the activity.
    view7f09005a.setOnClickListener(null);
    view7f09005a = null;
  }
}
