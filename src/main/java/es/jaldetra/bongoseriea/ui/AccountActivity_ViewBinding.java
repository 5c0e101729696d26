/*
 * Looks up AccountActivity's views inside a source view, stores them in the activity's fields and
 * attaches debounced click listeners that forward to the activity's handler methods. Views that
 * are only displayed are bound with findRequiredViewAsType. Views that also take clicks go through
 * findRequiredView plus castView and are kept in their own field. unbind() reverses the work in
 * two passes: first the activity's fields are nulled, then each kept view loses its listener.
 * Binding and unbinding pair one to one, since unbind throws once target is null.
 */
package es.jaldetra.bongoseriea.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;

import es.jaldetra.bongoseriea.R;

/**
 * Binds AccountActivity's views and its seven click handlers; unbind() releases them.
 */
public class AccountActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; its null state is what makes a second unbind throw.
   */
  private AccountActivity target;

  /**
   * Each clickable view is held here so unbind can remove the listener from that same view after
   * the activity's field has been cleared.
   */
  private View viewTvEmail;
  private View viewBtnLogout;
  private View viewBtnEditUser;
  private View viewDevice;
  private View viewHelp;
  private View viewDeviceSettings;
  private View viewAdd;

  /**
   * Searches the whole window, so the activity's content view must already be set; otherwise the
   * required lookups find nothing and binding fails.
   */
  public AccountActivity_ViewBinding(AccountActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * target is final because the anonymous listeners below capture it and call its handlers on each
   * click.
   */
  public AccountActivity_ViewBinding(final AccountActivity target, View source) {
    this.target = target;

    View view;
    target.mNavigation = Utils.findRequiredViewAsType(source, R.id.navigation, "field 'mNavigation'", BottomNavigationView.class);
    // The quoted text names the field and the method; ButterKnife puts it in the error it raises
    // when the id is missing or the view has the wrong type.
    view = Utils.findRequiredView(source, R.id.tv_email, "field 'mTvEmail' and method 'onClickTvEmail'");
    target.mTvEmail = Utils.castView(view, R.id.tv_email, "field 'mTvEmail'", TextView.class);
    viewTvEmail = view;
    // The debouncing listener drops clicks that arrive before an earlier one has been handled, so
    // a fast double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTvEmail();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_logout, "field 'mBtnLogout' and method 'onClickBtnLogout'");
    target.mBtnLogout = Utils.castView(view, R.id.btn_logout, "field 'mBtnLogout'", MaterialButton.class);
    viewBtnLogout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtnLogout();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_edituser, "field 'mBtnEditUser' and method 'onClickBtnEditUser'");
    target.mBtnEditUser = Utils.castView(view, R.id.btn_edituser, "field 'mBtnEditUser'", MaterialButton.class);
    viewBtnEditUser = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtnEditUser();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_device, "field 'mRlDevice' and method 'onClickRlDevice'");
    target.mRlDevice = Utils.castView(view, R.id.layout_device, "field 'mRlDevice'", RelativeLayout.class);
    viewDevice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRlDevice();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_help, "field 'mRlHelp' and method 'onClickRlHelp'");
    target.mRlHelp = Utils.castView(view, R.id.layout_help, "field 'mRlHelp'", RelativeLayout.class);
    viewHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRlHelp();
      }
    });
    // Display-only view, bound without a listener like the thumbnail, model and battery views
    // further down.
    target.mTvAppVersion = Utils.findRequiredViewAsType(source, R.id.tv_appversion, "field 'mTvAppVersion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_device_settings, "field 'mDeviceSetting' and method 'onClickDeviceSetting'");
    target.mDeviceSetting = Utils.castView(view, R.id.iv_device_settings, "field 'mDeviceSetting'", ImageView.class);
    viewDeviceSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDeviceSetting();
      }
    });
    target.mDeviceThumbnail = Utils.findRequiredViewAsType(source, R.id.iv_device_thumbnail, "field 'mDeviceThumbnail'", ImageView.class);
    target.mTvModel = Utils.findRequiredViewAsType(source, R.id.tv_model, "field 'mTvModel'", TextView.class);
    target.mDeviceBattery = Utils.findRequiredViewAsType(source, R.id.iv_device_battery, "field 'mDeviceBattery'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.layout_add, "field 'mRlAdd' and method 'onClickRlAdd'");
    target.mRlAdd = Utils.castView(view, R.id.layout_add, "field 'mRlAdd'", RelativeLayout.class);
    viewAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRlAdd();
      }
    });
  }

  @Override
  public void unbind() {
    AccountActivity target = this.target;
    // Fails fast on a repeated unbind rather than touching a target that was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the cleanup so the binding no longer holds the activity.
    this.target = null;

    target.mNavigation = null;
    target.mTvEmail = null;
    target.mBtnLogout = null;
    target.mBtnEditUser = null;
    target.mRlDevice = null;
    target.mRlHelp = null;
    target.mTvAppVersion = null;
    target.mDeviceSetting = null;
    target.mDeviceThumbnail = null;
    target.mTvModel = null;
    target.mDeviceBattery = null;
    target.mRlAdd = null;

    // The listeners capture the activity, so removing them lets the activity be collected even if
    // a view outlives it.
    viewTvEmail.setOnClickListener(null);
    viewTvEmail = null;
    viewBtnLogout.setOnClickListener(null);
    viewBtnLogout = null;
    viewBtnEditUser.setOnClickListener(null);
    viewBtnEditUser = null;
    viewDevice.setOnClickListener(null);
    viewDevice = null;
    viewHelp.setOnClickListener(null);
    viewHelp = null;
    viewDeviceSettings.setOnClickListener(null);
    viewDeviceSettings = null;
    viewAdd.setOnClickListener(null);
    viewAdd = null;
  }
}
