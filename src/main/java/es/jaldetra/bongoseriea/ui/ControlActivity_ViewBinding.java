/*
 * Binds a ControlActivity's bottom navigation bar and view pager to its fields by view id, and
 * clears both on unbind, which throws if called a second time.
 */
package es.jaldetra.bongoseriea.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import es.jaldetra.bongoseriea.R;

public class ControlActivity_ViewBinding implements Unbinder {
  private ControlActivity target;

  public ControlActivity_ViewBinding(ControlActivity target) {
    // Searches from the window's decor view, so the activity's content must already be set when
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  public ControlActivity_ViewBinding(ControlActivity target, View source) {
    this.target = target;

    target.mNavigation = Utils.findRequiredViewAsType(source, R.id.navigation, "field 'mNavigation'", BottomNavigationView.class);
    target.vpPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'vpPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    ControlActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNavigation = null;
    target.vpPager = null;
  }
}
