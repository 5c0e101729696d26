/*
 * Connects a HelpActivity's fields and click handlers to its layout. Construction finds six views
 * by id under a root and stores them in the activity's fields. Each of the five rows also gets a
 * debouncing listener that calls the matching onClick method, and is kept in a private field.
 * unbind reverses this once: it clears the activity's fields, removes the five listeners and
 * forgets the activity.
 */
package es.jaldetra.bongoseriea.ui;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import es.jaldetra.bongoseriea.R;

public class HelpActivity_ViewBinding implements Unbinder {
  private HelpActivity target;

  /**
   * Holds the FAQ row only so unbind can remove its click listener; the four fields below do the
   * same for the mail, phone, help and debug-settings rows.
   */
  private View view7f0900f3;

  private View view7f0900f8;

  private View view7f0900fd;

  private View view7f0900f4;

  private View view7f0900ee;

  public HelpActivity_ViewBinding(HelpActivity target) {
    // Defaults the lookup root to the window's decor view, which covers the activity's whole
    // content.
    this(target, target.getWindow().getDecorView());
  }

  public HelpActivity_ViewBinding(final HelpActivity target, View source) {
    this.target = target;

    View view;
    // The quoted text names both the field and the method, so a failed lookup says what needed
    // this id.
    view = Utils.findRequiredView(source, R.id.layout_faq_device, "field 'mRlFaqDevice' and method 'onClickFaqDevice'");
    target.mRlFaqDevice = Utils.castView(view, R.id.layout_faq_device, "field 'mRlFaqDevice'", RelativeLayout.class);
    view7f0900f3 = view;
    // Taps in quick succession collapse into one call to onClickFaqDevice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFaqDevice();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_mail, "field 'mRlMail' and method 'onClickMail'");
    target.mRlMail = Utils.castView(view, R.id.layout_mail, "field 'mRlMail'", RelativeLayout.class);
    view7f0900f8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMail();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_phone, "field 'mRlPhone' and method 'onClickPhone'");
    target.mRlPhone = Utils.castView(view, R.id.layout_phone, "field 'mRlPhone'", RelativeLayout.class);
    view7f0900fd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPhone();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_help, "field 'mRlHelp' and method 'onClickHelp'");
    target.mRlHelp = Utils.castView(view, R.id.layout_help, "field 'mRlHelp'", RelativeLayout.class);
    view7f0900f4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickHelp();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_debugsetting, "field 'mRlDebugSetting' and method 'onClickDebugSetting'");
    target.mRlDebugSetting = Utils.castView(view, R.id.layout_debugsetting, "field 'mRlDebugSetting'", RelativeLayout.class);
    view7f0900ee = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDebugSetting();
      }
    });
    // The navigation bar gets no listener here; HelpActivity attaches its own item-selected
    // listener in onCreate.
    target.mNavigation = Utils.findRequiredViewAsType(source, R.id.navigation, "field 'mNavigation'", BottomNavigationView.class);
  }

  @Override
  public void unbind() {
    HelpActivity target = this.target;
    // target is cleared just after this check, so a second unbind throws instead of touching
    // fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRlFaqDevice = null;
    target.mRlMail = null;
    target.mRlPhone = null;
    target.mRlHelp = null;
    target.mRlDebugSetting = null;
    target.mNavigation = null;

    // Removing the listeners matters because each anonymous listener holds the activity through
    // target.
    view7f0900f3.setOnClickListener(null);
    view7f0900f3 = null;
    view7f0900f8.setOnClickListener(null);
    view7f0900f8 = null;
    view7f0900fd.setOnClickListener(null);
    view7f0900fd = null;
    view7f0900f4.setOnClickListener(null);
    view7f0900f4 = null;
    view7f0900ee.setOnClickListener(null);
    view7f0900ee = null;
  }
}
