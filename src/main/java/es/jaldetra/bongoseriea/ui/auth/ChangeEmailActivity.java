/*
 * Email change screen: the button reads the trimmed input and asks Firebase to update the current
 * user's email, with a non-cancelable progress dialog until the task completes. On success the
 * stored login name is swapped for the new email when it matched the old one, and the screen
 * closes. On failure the error text is shown and the input stays for another try.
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

import es.jaldetra.bongoseriea.Constants;
import es.jaldetra.bongoseriea.R;
import es.jaldetra.bongoseriea.ui.BaseActivity;
import es.jaldetra.bongoseriea.utils.SPUtil;

/**
 * Changes the signed-in user's email; closes on success. A remembered old email is replaced by the new one.
 */
public class ChangeEmailActivity extends BaseActivity {
    private EditText mEtEmail;

    @Override
    public int getContentLayout() {
        return R.layout.activity_change_email;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clearStatusBarColor();
        setTitle(R.string.ui_title_change_email);
        setNavigationIcon(R.mipmap.ic_back_blue);

        mEtEmail = findViewById(R.id.et_new_email);
        findViewById(R.id.btn_change_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeEmail();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Only help is hidden; save stays hidden as in the shared menu.
        menu.findItem(R.id.action_help).setVisible(false);
        return true;
    }

    private void changeEmail() {
        String email = mEtEmail.getText().toString().trim();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Empty input and no signed-in user give the same toast.
        if (TextUtils.isEmpty(email) || user == null) {
            showToast(getString(R.string.ui_email_empty));
            return;
        }
        // Read before the update, since the comparison needs the address the user had.
        final String oldEmail = user.getEmail();
        showProgressDialog(getString(R.string.ui_saving));
        user.updateEmail(email).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // Closed first on both outcomes.
                dismissProgressDialog();
                if (task.isSuccessful()) {
                    // Case is ignored, so a stored login name that differs from the old email only
                    // in letter case is still replaced.
                    if (oldEmail.equalsIgnoreCase((String) SPUtil.getData(Constants.PREF_LOGIN_USERNAME, ""))) {
                        SPUtil.putData(Constants.PREF_LOGIN_USERNAME, email);
                    }
                    showToast(getString(R.string.ui_email_changed));
                    finish();
                } else {
                    Exception e = task.getException();
                    // Falls back to the generic failure text when the task carries no exception.
                    showToast(e != null ? e.getMessage() : getString(R.string.ui_auth_failed));
                }
            }
        });
    }
}
