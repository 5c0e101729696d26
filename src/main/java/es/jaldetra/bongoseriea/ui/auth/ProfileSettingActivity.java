/*
 * Account settings screen that shows the signed-in user's email and offers rows to change the
 * email, change the password or delete the account. A bottom navigation bar switches to the
 * control or account screens. onCreate binds views, sets up the toolbar and the navigation bar,
 * and gets the FirebaseAuth instance. onStart then reads the current user each time the screen is
 * shown. Deleting goes through a confirmation dialog into removeAccount, which shows progress,
 * asks Firebase to delete the user and, when that completes, either restarts at login or reports
 * the failure.
 */
package es.jaldetra.bongoseriea.ui.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.guotu.iosdialog.AlertDialog;
import com.hypertrack.hyperlog.HyperLog;

import es.jaldetra.bongoseriea.R;
import es.jaldetra.bongoseriea.ui.AccountActivity;
import es.jaldetra.bongoseriea.ui.BaseActivity;
import es.jaldetra.bongoseriea.ui.ControlActivity;

public class ProfileSettingActivity extends BaseActivity {
    @BindView(R.id.username) TextView mUsername;
    @BindView(R.id.navigation) BottomNavigationView mNavigation;

    // Firebase instance variables
    private FirebaseAuth mAuth;

    /**
     * Both handled items start their screen and finish this one, so these screens do not pile up
     * on the back stack. Returning true shows the item as selected; any other id returns false and
     * the selection is not shown.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            Intent intent;
            switch (item.getItemId()) {
                case R.id.navigation_control:
                    intent = new Intent(ProfileSettingActivity.this, ControlActivity.class);
                    startActivity(intent);
                    finish();
                    return true;
                case R.id.navigation_profile:
                    intent = new Intent(ProfileSettingActivity.this, AccountActivity.class);
                    startActivity(intent);
                    finish();
                    return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the lines below, since mNavigation and mUsername stay null until bound.
        ButterKnife.bind(this);

        clearStatusBarColor();
        setTitle(R.string.title_activity_profilesetting);
        setNavigationIcon(R.mipmap.ic_back_blue);
        // Set before the listener is attached, because setSelectedItemId calls any listener
        // already set, which would start AccountActivity and close this screen at once.
        mNavigation.setSelectedItemId(R.id.navigation_profile);
        mNavigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // firebase
        mAuth = FirebaseAuth.getInstance();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if(menu != null) {
            // The inherited menu is kept, but the help action is hidden on this screen; returning
            // true lets the menu show.
            MenuItem helpItem = menu.findItem(R.id.action_help);
            helpItem.setVisible(false);
        }

        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, not just creation, so the label is refreshed when coming back from
        // another screen; with no signed-in user the label keeps its previous text.
        FirebaseUser currentUser = mAuth.getCurrentUser();
        if (currentUser != null) {
            mUsername.setText(currentUser.getEmail());
        }
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_profile_setting;
    }

    @OnClick(R.id.layout_change_email)
    public void OnClickLayoutChangeEmail(){
        // This screen is not finished, so Back from the change-email screen returns here.
        Intent intent = new Intent(this, ChangeEmailActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.layout_change_password)
    public void OnClickLayoutChangePassword() {
        Intent intent = new Intent(this, ChangePasswordActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.layout_del_account)
    public void OnClickLayoutDelAccount() {
        // The dialog cannot be cancelled from outside, so the user must pick a button; only the
        // right button goes on to removeAccount.
        new AlertDialog(mContext)
                .setCancelable(false)
                .setTitle(getString(R.string.delete_confirm_title))
                .setMessage(getString(R.string.delete_confirm_message))
                .setLeftButton(getString(R.string.cancel), null)
                .setRightButton(getString(R.string.delete_confirm_yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeAccount();
                    }
                })
                .show();
    }

    public void removeAccount() {
        showProgressDialog(getString(R.string.deleting));
        // With no signed-in user the delete request is skipped.
        FirebaseUser user = mAuth.getCurrentUser();
        if (user != null) {
            HyperLog.d(TAG, "delete account:" + user.getEmail());
            // Deletion runs asynchronously and the listener fires once it succeeds or fails;
            // Firebase can refuse it, for example when the user has not signed in recently.
            user.delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        HyperLog.d(TAG, getString(R.string.delete_account_success));
                        Toast.makeText(ProfileSettingActivity.this, getString(R.string.delete_account_success), Toast.LENGTH_SHORT).show();
                        // Go to login
                        Intent intent = new Intent(ProfileSettingActivity.this, LoginActivity.class);
                        // Returns to login with the existing activities cleared, since the account
                        // no longer exists. Clearing the task needs the new-task flag.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                        // The progress dialog is dismissed in both branches, after the navigation
                        // has been started.
                        dismissProgressDialog();
                    } else {
                        // On failure the user stays on this screen and can try again.
                        HyperLog.e(TAG, getString(R.string.delete_account_failure));
                        Toast.makeText(ProfileSettingActivity.this, getString(R.string.delete_account_failure), Toast.LENGTH_SHORT).show();
                        dismissProgressDialog();
                    }
                }
            });
        }
    }
}
