/*
 * Supplies the shared screen setup: onCreate inflates the layout a subclass names through
 * getContentLayout, and after that the subclass can find views and set the title, status bar and
 * up icon. One toolbar menu resource serves every screen; the help item opens HelpActivity and
 * other items fall through to the framework. Each activity owns at most one progress dialog,
 * created lazily and reused, and one timed message dialog. onDestroy dismisses both so neither
 * outlives its window.
 */
package es.jaldetra.bongoseriea.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import es.jaldetra.bongoseriea.R;

/**
 * Base of every screen: sets the content layout, the action bar title and up icon, the toolbar
 * menu (help, save, progress) and the progress, message and toast helpers.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Runtime class name, so each subclass logs under its own name.
     */
    protected String TAG = getClass().getSimpleName();
    protected Context mContext = this;

    /**
     * Created on first show and reused for every later message.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Only the latest message dialog; showMessageDialog dismisses the previous one before
     * replacing this reference.
     */
    private Dialog mMessageDialog;

    /**
     * Resource id inflated in onCreate; views can be looked up only after super.onCreate returns.
     */
    public abstract int getContentLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentLayout());
    }

    @Override
    protected void onDestroy() {
        // Dialogs still showing would leak the window of a finished screen.
        dismissProgressDialog();
        if (mMessageDialog != null && mMessageDialog.isShowing()) {
            mMessageDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Plain transparent status bar instead of the theme's dark primary colour.
     */
    public void clearStatusBarColor() {
        Window window = getWindow();
        // A status bar colour only applies when the window draws the system bar backgrounds and
        // the translucent status flag is off, hence both flag changes before the colour.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Updates the activity title and, when the theme or layout provides one, the support action
     * bar title.
     */
    public void setTitle(String title) {
        super.setTitle(title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        // Goes through the String overload so the action bar title changes as well.
        setTitle(getString(titleId));
    }

    /**
     * Shows the up arrow with the given icon; pressing it goes back (see onSupportNavigateUp).
     */
    public void setNavigationIcon(int res) {
        ActionBar actionBar = getSupportActionBar();
        // Without a support action bar nothing is shown.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(res);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Same result as the back key; returning true marks the event handled.
        onBackPressed();
        return true;
    }

    /**
     * Inflates help (shown), save and progress (hidden); subclasses change the visibility.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_help) {
            startActivity(new Intent(this, HelpActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showProgressDialog(String message) {
        showProgressDialog(message, false);
    }

    /**
     * A repeat call only changes the message and cancelable flag of the dialog already created and
     * shows it if hidden, so calls never stack dialogs. A touch outside never cancels it;
     * cancelable decides whether the back key can.
     */
    public void showProgressDialog(String message, boolean cancelable) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.setCancelable(cancelable);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Does nothing when no dialog exists or it is hidden, which lets onDestroy call it
     * unconditionally.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Small dialog with an icon (id android.R.id.icon) over a text (id android.R.id.message) that
     * closes itself after millis. A new message replaces one still showing.
     */
    public void showMessageDialog(int iconRes, String text, long millis) {
        if (mMessageDialog != null && mMessageDialog.isShowing()) {
            mMessageDialog.dismiss();
        }
        // 24 dp in pixels: at density 2.0 this is 48 px on every side.
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(pad, pad, pad, pad);

        ImageView icon = new ImageView(this);
        icon.setId(android.R.id.icon);
        icon.setImageResource(iconRes);
        layout.addView(icon);

        TextView message = new TextView(this);
        message.setId(android.R.id.message);
        message.setGravity(Gravity.CENTER);
        message.setText(text);
        layout.addView(message);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.show();
        mMessageDialog = dialog;

        // The timer holds this dialog, not the field, so a timer from an earlier message never
        // closes a newer one. The isShowing check skips dialogs already closed by a replacement or
        // by onDestroy.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, millis);
    }

    public void showToast(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }
}
