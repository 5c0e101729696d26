/*
 * Binds a HmsMapsActivity's place-detail views. A favorite check box and a start button get
 * debouncing click listeners that call onClickFavorite and onClickStart, and three text views for
 * name, address and distance are looked up and assigned. The two clickable views are also kept in
 * private fields, so unbind can detach their listeners after clearing the activity's fields.
 * unbind may be called only once.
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

public class HmsMapsActivity_ViewBinding implements Unbinder {
  private HmsMapsActivity target;

  private View view7f090069;

  private View view7f090059;

  public HmsMapsActivity_ViewBinding(HmsMapsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HmsMapsActivity_ViewBinding(final HmsMapsActivity target, View source) {
    this.target = target;

    View view;
    // The check box is wired through a plain click listener, so onClickFavorite runs after the box
    // has already toggled its own checked state.
    view = Utils.findRequiredView(source, R.id.chkbox_favorite, "field 'mChkBoxFavorite' and method 'onClickFavorite'");
    target.mChkBoxFavorite = Utils.castView(view, R.id.chkbox_favorite, "field 'mChkBoxFavorite'", CheckBox.class);
    view7f090069 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFavorite();
      }
    });
    target.mTextPlaceName = Utils.findRequiredViewAsType(source, R.id.place_name, "field 'mTextPlaceName'", TextView.class);
    target.mTextPlaceAddress = Utils.findRequiredViewAsType(source, R.id.place_address, "field 'mTextPlaceAddress'", TextView.class);
    target.mTextDistance = Utils.findRequiredViewAsType(source, R.id.place_distance, "field 'mTextDistance'", TextView.class);
    // As with the check box, the button is both stored in the activity and kept here for unbind.
    view = Utils.findRequiredView(source, R.id.btn_start, "field 'mBtnStart' and method 'onClickStart'");
    target.mBtnStart = Utils.castView(view, R.id.btn_start, "field 'mBtnStart'", Button.class);
    view7f090059 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickStart();
      }
    });
  }

  @Override
  public void unbind() {
    HmsMapsActivity target = this.target;
    // target is nulled right after this check, so calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mChkBoxFavorite = null;
    target.mTextPlaceName = null;
    target.mTextPlaceAddress = null;
    target.mTextDistance = null;
    target.mBtnStart = null;

    view7f090069.setOnClickListener(null);
    view7f090069 = null;
    view7f090059.setOnClickListener(null);
    view7f090059 = null;
  }
}
