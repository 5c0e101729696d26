/*
 * Connects a LoginActivity's views to its fields and click handlers, and undoes that connection.
 * The one-argument constructor hands the window's decor view to the two-argument one. That
 * constructor looks up each required view under that root, stores it in the activity's field and
 * attaches a debouncing click listener that calls the matching handler method. Views that get a
 * listener are also kept in this object's own fields. unbind is meant to run once after binding:
 * it clears the activity's fields and removes those listeners.
 */
package es.jaldetra.bongoseriea.ui.auth;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import es.jaldetra.bongoseriea.R;
import es.jaldetra.bongoseriea.widget.CustomEditText;

public class LoginActivity_ViewBinding implements Unbinder {

    /**
     * Stays set until unbind, which nulls it, so a second unbind call hits the "already cleared"
     * check and throws.
     */
    private LoginActivity target;

    /**
     * These five fields keep the clickable views so unbind can still reach them to remove
     * listeners after the activity's own fields have been nulled.
     */
    private View view2131296524;
    private View view2131296353;
    private View view2131296722;
    private View view2131296737;
    private View view2131296736;

    public LoginActivity_ViewBinding(LoginActivity target) {
        // Searches the whole window, so the activity's layout must already be in place, or the
        // required lookups below fail.
        this(target, target.getWindow().getDecorView());
    }

    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        this.target = target;

        View view;
        // The description string only feeds the error message raised when no view with this id
        // exists under source.
        view = Utils.findRequiredView(source, R.id.login, "field 'mBtnLogin' and method 'onClickLogin'");
        target.mBtnLogin = Utils.castView(view, R.id.login, "field 'mBtnLogin'", Button.class);
        view2131296524 = view;
        // The debouncing listener drops a click that arrives right after another one, so a quick
        // double tap does not start two logins.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickLogin();
            }
        });
        // The username and password fields take input but have no click handler, so no view is
        // kept for them here.
        target.mEtUsername = Utils.findRequiredViewAsType(source, R.id.username, "field 'mEtUsername'", CustomEditText.class);
        target.mEtPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'mEtPassword'", CustomEditText.class);
        view = Utils.findRequiredView(source, R.id.cb_recordme, "field 'mCbRecordme' and method 'onClickRecordme'");
        target.mCbRecordme = Utils.castView(view, R.id.cb_recordme, "field 'mCbRecordme'", CheckBox.class);
        view2131296353 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickRecordme();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_forgotpassword, "field 'mTvForgotPassword' and method 'onClickForgotPassword'");
        target.mTvForgotPassword = Utils.castView(view, R.id.tv_forgotpassword, "field 'mTvForgotPassword'", TextView.class);
        view2131296722 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickForgotPassword();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_register, "field 'mTvRegister' and method 'onClickRegisterNew'");
        target.mTvRegister = Utils.castView(view, R.id.tv_register, "field 'mTvRegister'", TextView.class);
        view2131296737 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickRegisterNew();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_privacypolicy, "field 'mTvPrivacyPolicy' and method 'onClickPrivacyPolicy'");
        target.mTvPrivacyPolicy = Utils.castView(view, R.id.tv_privacypolicy, "field 'mTvPrivacyPolicy'", TextView.class);
        view2131296736 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickPrivacyPolicy();
            }
        });
    }

    @Override
    public void unbind() {
        // Copies the field into a local and nulls the field first, so any later call sees null and
        // fails fast.
        LoginActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBtnLogin = null;
        target.mEtUsername = null;
        target.mEtPassword = null;
        target.mCbRecordme = null;
        target.mTvForgotPassword = null;
        target.mTvRegister = null;
        target.mTvPrivacyPolicy = null;

        // Removing each listener drops the listener's reference to the activity, so the views no
        // longer keep it alive.
        view2131296524.setOnClickListener(null);
        view2131296524 = null;
        view2131296353.setOnClickListener(null);
        view2131296353 = null;
        view2131296722.setOnClickListener(null);
        view2131296722 = null;
        view2131296737.setOnClickListener(null);
        view2131296737 = null;
        view2131296736.setOnClickListener(null);
        view2131296736 = null;
    }
}
