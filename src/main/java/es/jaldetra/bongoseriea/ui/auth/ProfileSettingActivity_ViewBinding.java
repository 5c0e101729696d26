/*
 * Connects ProfileSettingActivity's username label and navigation bar to its fields, and sends
 * clicks on the change-email, change-password and delete-account rows to its handler methods. The
 * rows have no activity fields, so their views are kept only here, which lets unbind remove their
 * listeners. unbind is meant to run once after binding and clears the two activity fields and the
 * three listeners.
 */
package es.jaldetra.bongoseriea.ui.auth;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import es.jaldetra.bongoseriea.R;

public class ProfileSettingActivity_ViewBinding implements Unbinder {

    private ProfileSettingActivity target;

    /**
     * Held only so unbind can remove the listeners from these three rows.
     */
    private View view2131296485;
    private View view2131296486;
    private View view2131296495;

    public ProfileSettingActivity_ViewBinding(ProfileSettingActivity target) {
        // Uses the window's decor view as the lookup root, so the layout must already be set.
        this(target, target.getWindow().getDecorView());
    }

    public ProfileSettingActivity_ViewBinding(final ProfileSettingActivity target, View source) {
        this.target = target;

        View view;
        target.mUsername = Utils.findRequiredViewAsType(source, R.id.username, "field 'mUsername'", TextView.class);
        target.mNavigation = Utils.findRequiredViewAsType(source, R.id.navigation, "field 'mNavigation'", BottomNavigationView.class);
        // The description names only a method because the row is not stored in any activity field;
        // if the id is missing, the lookup fails with this text.
        view = Utils.findRequiredView(source, R.id.layout_change_email, "method 'OnClickLayoutChangeEmail'");
        view2131296485 = view;
        // Debouncing drops a click that follows right after another, so one double tap opens one
        // screen.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClickLayoutChangeEmail();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_change_password, "method 'OnClickLayoutChangePassword'");
        view2131296486 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClickLayoutChangePassword();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_del_account, "method 'OnClickLayoutDelAccount'");
        view2131296495 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClickLayoutDelAccount();
            }
        });
    }

    @Override
    public void unbind() {
        ProfileSettingActivity target = this.target;
        // A second call finds target already null and throws instead of running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mUsername = null;
        target.mNavigation = null;

        // Each listener holds a reference to the activity, so removing it stops the rows from
        // keeping the activity alive.
        view2131296485.setOnClickListener(null);
        view2131296485 = null;
        view2131296486.setOnClickListener(null);
        view2131296486 = null;
        view2131296495.setOnClickListener(null);
        view2131296495 = null;
    }
}
