/*
 * Signs users in or registers them with Firebase email and password auth. Login and registration
 * share one empty-field check, a progress dialog and one SignedIn callback. On success, SignedIn
 * saves or clears the remembered email and restarts the task on ControlActivity. The remembered
 * email in SPUtil has three moments: onCreate reads it to prefill the field, unticking the box
 * clears it at once, and only a successful sign-in writes it. The forgot link mails a reset to the
 * typed address.
 */
package es.jaldetra.bongoseriea.ui.auth;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.hypertrack.hyperlog.HyperLog;

import es.jaldetra.bongoseriea.Constants;
import es.jaldetra.bongoseriea.R;
import es.jaldetra.bongoseriea.ui.BaseActivity;
import es.jaldetra.bongoseriea.ui.ControlActivity;
import es.jaldetra.bongoseriea.ui.PrivacyActivity;
import es.jaldetra.bongoseriea.utils.SPUtil;
import es.jaldetra.bongoseriea.widget.CustomEditText;

/**
 * Email/password sign-in and registration through Firebase Auth, password reset mail, remember
 * me (the email kept under Constants.PREF_LOGIN_USERNAME) and the privacy page.
 */
public class LoginActivity extends BaseActivity {
    @BindView(R.id.login)
    Button mBtnLogin;
    @BindView(R.id.username)
    CustomEditText mEtUsername;
    @BindView(R.id.password)
    CustomEditText mEtPassword;
    @BindView(R.id.cb_recordme)
    CheckBox mCbRecordme;
    @BindView(R.id.tv_forgotpassword)
    TextView mTvForgotPassword;
    @BindView(R.id.tv_register)
    TextView mTvRegister;
    @BindView(R.id.tv_privacypolicy)
    TextView mTvPrivacyPolicy;

    private FirebaseAuth mAuth;

    @Override
    public int getContentLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @BindView fields and wires the @OnClick methods. The fields stay null until
        // this runs, so it must precede the prefill below.
        ButterKnife.bind(this);
        clearStatusBarColor();
        setTitle(R.string.ui_title_login);

        mAuth = FirebaseAuth.getInstance();

        // A remembered email is filled in and keeps the box ticked.
        String username = (String) SPUtil.getData(Constants.PREF_LOGIN_USERNAME, "");
        if (!TextUtils.isEmpty(username)) {
            mEtUsername.setText(username);
            mCbRecordme.setChecked(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Help leads into the signed-in screens, so it is hidden before login.
        MenuItem item = menu.findItem(R.id.action_help);
        if (item != null) item.setVisible(false);
        return true;
    }

    @OnClick(R.id.login)
    void onClickLogin() {
        // The email is trimmed but the password is taken as typed, so spaces in a password count;
        // registration reads the fields the same way.
        String email = mEtUsername.getText().toString().trim();
        String password = mEtPassword.getText().toString();
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            showToast(getString(R.string.ui_login_empty));
            return;
        }
        showProgressDialog(getString(R.string.ui_login_progress));
        // Each request gets a new SignedIn that captures the email used for this attempt. Editing
        // the field while the request runs therefore does not change what gets remembered.
        mAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(new SignedIn(email));
    }

    /**
     * Registration uses the same check and completion handler as login. Firebase signs the new
     * account in, so a successful registration goes straight to the dashboard.
     */
    @OnClick(R.id.tv_register)
    void onClickRegisterNew() {
        String email = mEtUsername.getText().toString().trim();
        String password = mEtPassword.getText().toString();
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            showToast(getString(R.string.ui_login_empty));
            return;
        }
        showProgressDialog(getString(R.string.ui_register_progress));
        mAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(new SignedIn(email));
    }

    /**
     * Needs only the email field. No progress dialog is shown, and the outcome arrives only as a
     * toast.
     */
    @OnClick(R.id.tv_forgotpassword)
    void onClickForgotPassword() {
        String email = mEtUsername.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            showToast(getString(R.string.ui_email_empty));
            return;
        }
        mAuth.sendPasswordResetEmail(email).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    showToast(getString(R.string.ui_reset_mail_sent));
                } else {
                    showToast(errorText(task));
                }
            }
        });
    }

    /**
     * Unticking clears the stored email at once. Ticking stores nothing yet; the email is written
     * after the next successful sign-in.
     */
    @OnClick(R.id.cb_recordme)
    void onClickRecordme() {
        if (!mCbRecordme.isChecked()) {
            SPUtil.putData(Constants.PREF_LOGIN_USERNAME, "");
        }
    }

    @OnClick(R.id.tv_privacypolicy)
    void onClickPrivacyPolicy() {
        startActivity(new Intent(this, PrivacyActivity.class));
    }

    /**
     * Prefers the exception's message and falls back to the auth-failed text when there is no
     * exception or its message is null.
     */
    private String errorText(Task<?> task) {
        Exception e = task.getException();
        return (e != null && e.getMessage() != null) ? e.getMessage() : getString(R.string.ui_auth_failed);
    }

    /**
     * Shared end of login and registration: on success the email is remembered if asked and the
     * dashboard replaces this task; on failure the error text is shown.
     */
    private class SignedIn implements OnCompleteListener<AuthResult> {
        private final String email;

        SignedIn(String email) {
            this.email = email;
        }

        @Override
        public void onComplete(Task<AuthResult> task) {
            dismissProgressDialog();
            if (task.isSuccessful()) {
                HyperLog.d(TAG, "signed in:" + email);
                // An unticked box writes an empty string, which the check in onCreate treats the
                // same as no stored email.
                SPUtil.putData(Constants.PREF_LOGIN_USERNAME, mCbRecordme.isChecked() ? email : "");
                Intent intent = new Intent(LoginActivity.this, ControlActivity.class);
                // CLEAR_TASK together with NEW_TASK removes this screen and everything below it,
                // so Back from the dashboard cannot return to login. AccountActivityTest checks
                // the same pair on logout.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } else {
                HyperLog.e(TAG, "sign in failed:" + task.getException());
                showToast(errorText(task));
            }
        }
    }
}
