/*
 * Binds and clears ProfileActivity's email TextView and BottomNavigationView. The one-argument
 * constructor searches the activity's decor view. unbind nulls both fields and the stored target,
 * so a second unbind throws IllegalStateException.
 */
package es.jaldetra.bongoseriea.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import es.jaldetra.bongoseriea.R;

public class ProfileActivity_ViewBinding implements Unbinder {
  private ProfileActivity target;

  public ProfileActivity_ViewBinding(ProfileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ProfileActivity_ViewBinding(ProfileActivity target, View source) {
    this.target = target;

    // Each lookup fails with an exception if its id is missing from the view tree or the view has
    // a different type.
    target.mTvEmail = Utils.findRequiredViewAsType(source, R.id.tv_email, "field 'mTvEmail'", TextView.class);
    target.mNavigation = Utils.findRequiredViewAsType(source, R.id.navigation, "field 'mNavigation'", BottomNavigationView.class);
  }

  @Override
  public void unbind() {
    ProfileActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Nulling the target before the fields lets the check above reject a repeated unbind.
    this.target = null;

    target.mTvEmail = null;
    target.mNavigation = null;
  }
}
