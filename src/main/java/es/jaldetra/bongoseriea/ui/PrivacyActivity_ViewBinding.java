/*
 * Binds and clears PrivacyActivity's WebView field. The one-argument constructor searches the
 * activity's decor view. unbind nulls both the field and the stored target, so a second unbind
 * throws IllegalStateException.
 */
package es.jaldetra.bongoseriea.ui;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import es.jaldetra.bongoseriea.R;

public class PrivacyActivity_ViewBinding implements Unbinder {
  private PrivacyActivity target;

  public PrivacyActivity_ViewBinding(PrivacyActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PrivacyActivity_ViewBinding(PrivacyActivity target, View source) {
    this.target = target;

    // The lookup fails with an exception if the layout has no view with this id or it is not a
    // WebView.
    target.mWvPrivacy = Utils.findRequiredViewAsType(source, R.id.webview_privacy, "field 'mWvPrivacy'", WebView.class);
  }

  @Override
  public void unbind() {
    PrivacyActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing the target first is what lets the null check above detect a repeated unbind.
    this.target = null;

    target.mWvPrivacy = null;
  }
}
