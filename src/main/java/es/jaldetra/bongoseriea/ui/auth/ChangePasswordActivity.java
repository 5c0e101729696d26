/*
 * Lets the signed-in Firebase user set a new password. The button reads both fields and rejects an
 * empty or unmatched pair before calling FirebaseUser.updatePassword behind a progress dialog. On
 * success the callback shows a success toast and closes the screen; on failure it shows the error
 * message.
 */
package es.jaldetra.bongoseriea.ui.auth;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import es.jaldetra.bongoseriea.R;
import es.jaldetra.bongoseriea.ui.BaseActivity;

/**
 * Sets a new password for the signed-in user; both fields must match. Closes on success.
 */
public class ChangePasswordActivity extends BaseActivity {
    private EditText mEtPassword;
    private EditText mEtConfirm;

    @Override
    public int getContentLayout() {
        return R.layout.activity_change_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clearStatusBarColor();
        setTitle(R.string.ui_title_change_password);
        setNavigationIcon(R.mipmap.ic_back_blue);

        mEtPassword = findViewById(R.id.et_new_password);
        mEtConfirm = findViewById(R.id.et_confirm_password);
        findViewById(R.id.btn_change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.findItem(R.id.action_help).setVisible(false);
        return true;
    }

    /**
     * All checks run before any network call. Two empty fields, or "abc" against "abd", both give
     * the mismatch toast. A missing signed-in user then gives the auth-failed toast. The progress
     * dialog appears only after both checks pass.
     */
    private void changePassword() {
        String password = mEtPassword.getText().toString();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (TextUtils.isEmpty(password) || !password.equals(mEtConfirm.getText().toString())) {
            showToast(getString(R.string.ui_password_mismatch));
            return;
        }
        if (user == null) {
            showToast(getString(R.string.ui_auth_failed));
            return;
        }
        showProgressDialog(getString(R.string.ui_saving));
        // The callback dismisses the dialog first on either outcome, so it never stays up. The
        // screen closes only on success, which leaves the fields in place for another try after an
        // error.
        user.updatePassword(password).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                dismissProgressDialog();
                if (task.isSuccessful()) {
                    showToast(getString(R.string.ui_password_changed));
                    finish();
                } else {
                    Exception e = task.getException();
                    // A failed task with no exception attached falls back to the generic
                    // auth-failed text.
                    showToast(e != null ? e.getMessage() : getString(R.string.ui_auth_failed));
                }
            }
        });
    }
}
