/*
 * Binds the device-state screen's views to fields of a DeviceStateActivity and routes clicks on
 * five buttons to its handler methods. Either constructor looks up each view by id under a root,
 * which is the window's decor view by default, and assigns it to the activity's field. For each
 * button it also keeps the view in a private field and attaches a debouncing click listener.
 * unbind may be called only once: it nulls the activity's fields, removes the listeners through
 * those private fields and drops the activity reference.
 */
package es.jaldetra.bongoseriea.ui;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import es.jaldetra.bongoseriea.R;
import es.jaldetra.bongoseriea.widget.CustomEditText;

public class DeviceStateActivity_ViewBinding implements Unbinder {
  private DeviceStateActivity target;

  /**
   * Kept only so unbind can detach the click listener set on the open-file button; the other four
   * view fields below do the same for their buttons.
   */
  private View view7f090055;

  private View view7f090052;

  private View view7f090056;

  private View view7f090057;

  private View view7f09005b;

  /**
   * Uses the activity's whole window as the lookup root, so the views can be found only after the
   * content view has been set.
   */
  public DeviceStateActivity_ViewBinding(DeviceStateActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DeviceStateActivity_ViewBinding(final DeviceStateActivity target, View source) {
    this.target = target;

    View view;
    // Required lookup: a missing id or a view of the wrong type fails here with an error carrying
    // the quoted description, instead of leaving a null field.
    target.mEtFilename = Utils.findRequiredViewAsType(source, R.id.et_filename, "field 'mEtFilename'", CustomEditText.class);
    view = Utils.findRequiredView(source, R.id.btn_openfile, "field 'mBtnOpenFile' and method 'onClickOpenFile'");
    target.mBtnOpenFile = Utils.castView(view, R.id.btn_openfile, "field 'mBtnOpenFile'", Button.class);
    view7f090055 = view;
    // The debouncing listener drops rapid repeat clicks, so a quick double tap calls
    // onClickOpenFile once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOpenFile();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_import, "field 'mBtnImport' and method 'onClickImport'");
    target.mBtnImport = Utils.castView(view, R.id.btn_import, "field 'mBtnImport'", Button.class);
    view7f090052 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickImport();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_query, "field 'mBtnQuery' and method 'onClickQuery'");
    target.mBtnQuery = Utils.castView(view, R.id.btn_query, "field 'mBtnQuery'", Button.class);
    view7f090056 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickQuery();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_remove, "field 'mBtnRemove' and method 'onClickRemove'");
    target.mBtnRemove = Utils.castView(view, R.id.btn_remove, "field 'mBtnRemove'", Button.class);
    view7f090057 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRemove();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_verify, "field 'mBtnVerify' and method 'onClickVerify'");
    target.mBtnVerify = Utils.castView(view, R.id.btn_verify, "field 'mBtnVerify'", Button.class);
    view7f09005b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickVerify();
      }
    });
    target.mTvShowResult = Utils.findRequiredViewAsType(source, R.id.tv_show_result, "field 'mTvShowResult'", TextView.class);
    target.mTvShowTotal = Utils.findRequiredViewAsType(source, R.id.tv_show_total, "field 'mTvShowTotal'", TextView.class);
    target.mTvMissing = Utils.findRequiredViewAsType(source, R.id.tv_missing, "field 'mTvMissing'", TextView.class);
    target.mChkVerify = Utils.findRequiredViewAsType(source, R.id.chk_verify, "field 'mChkVerify'", CheckBox.class);
  }

  /**
   * target is nulled right after the check, so a second call throws IllegalStateException; that
   * check is what makes unbind single-use.
   */
  @Override
  public void unbind() {
    DeviceStateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtFilename = null;
    target.mBtnOpenFile = null;
    target.mBtnImport = null;
    target.mBtnQuery = null;
    target.mBtnRemove = null;
    target.mBtnVerify = null;
    target.mTvShowResult = null;
    target.mTvShowTotal = null;
    target.mTvMissing = null;
    target.mChkVerify = null;

    // Each anonymous listener captured target, so clearing the listeners stops the views from
    // keeping the activity reachable.
    view7f090055.setOnClickListener(null);
    view7f090055 = null;
    view7f090052.setOnClickListener(null);
    view7f090052 = null;
    view7f090056.setOnClickListener(null);
    view7f090056 = null;
    view7f090057.setOnClickListener(null);
    view7f090057 = null;
    view7f09005b.setOnClickListener(null);
    view7f09005b = null;
  }
}
