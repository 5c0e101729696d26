/*
 * Assigns PlaceSearchActivity's search bar field from the view with id searchbar, failing if that
 * view is missing, and clears the field again on unbind.
 */
package es.jaldetra.bongoseriea.ui;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import es.jaldetra.bongoseriea.R;
import es.jaldetra.bongoseriea.widget.CustomEditText;

public class PlaceSearchActivity_ViewBinding implements Unbinder {
  private PlaceSearchActivity target;

  @UiThread
  public PlaceSearchActivity_ViewBinding(PlaceSearchActivity target) {
    // The one-argument form searches the whole window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlaceSearchActivity_ViewBinding(PlaceSearchActivity target, View source) {
    this.target = target;

    target.mCustomSearchBar = Utils.findRequiredViewAsType(source, R.id.searchbar, "field 'mCustomSearchBar'", CustomEditText.class);
  }

  @Override
  public void unbind() {
    PlaceSearchActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCustomSearchBar = null;
  }
}
