/*
 * Replacement for the com.guotu iosdialog library, which is not served here: a real iOS-style
 * alert (android.app.Dialog, views built in code) with a title, a message and up to two buttons.
 * A button given no text shows "Cancel" (left) or "OK" (right); with no button set, one "OK"
 * shows. A click runs the button's listener (may be null) and dismisses the dialog.
 */
package com.guotu.iosdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds the alert in code on each show call at a fixed width of 280 dp, leaving out an empty
 * title or message and setting the right button in bold. A button's listener runs before the
 * dialog is dismissed. The static text, divider, rounded and dp helpers are shared with
 * ActionSheetDialog.
 */
public class AlertDialog {
    static final int BLUE = Color.rgb(0x03, 0x7B, 0xFF);

    private final Context mContext;
    private final Dialog mDialog;
    private String mTitle;
    private String mMessage;
    private boolean mHasLeft;
    private boolean mHasRight;
    private String mLeftText;
    private String mRightText;
    private View.OnClickListener mLeftListener;
    private View.OnClickListener mRightListener;

    public AlertDialog(Context context) {
        mContext = context;
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public AlertDialog setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    public AlertDialog setTitle(String title) {
        mTitle = title;
        return this;
    }

    public AlertDialog setMessage(String message) {
        mMessage = message;
        return this;
    }

    public AlertDialog setLeftButton(String text, View.OnClickListener listener) {
        mHasLeft = true;
        mLeftText = text;
        mLeftListener = listener;
        return this;
    }

    public AlertDialog setRightButton(String text, View.OnClickListener listener) {
        mHasRight = true;
        mRightText = text;
        mRightListener = listener;
        return this;
    }

    public void show() {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(0, dp(mContext, 20), 0, 0);
        if (!TextUtils.isEmpty(mTitle)) {
            TextView title = text(mContext, mTitle, 18, Color.BLACK);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setPadding(dp(mContext, 16), 0, dp(mContext, 16), dp(mContext, 6));
            root.addView(title);
        }
        if (!TextUtils.isEmpty(mMessage)) {
            TextView message = text(mContext, mMessage, 15, Color.DKGRAY);
            message.setPadding(dp(mContext, 16), 0, dp(mContext, 16), dp(mContext, 6));
            root.addView(message);
        }
        root.addView(divider(mContext));
        LinearLayout buttons = new LinearLayout(mContext);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        if (mHasLeft) {
            buttons.addView(button(TextUtils.isEmpty(mLeftText) ? "Cancel" : mLeftText, mLeftListener, false));
        }
        if (mHasLeft && mHasRight) {
            View line = new View(mContext);
            line.setBackgroundColor(Color.LTGRAY);
            buttons.addView(line, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (mHasRight || !mHasLeft) {
            buttons.addView(button(TextUtils.isEmpty(mRightText) ? "OK" : mRightText, mRightListener, true));
        }
        root.addView(buttons);
        mDialog.setContentView(root);
        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(rounded(mContext));
        mDialog.show();
        window.setLayout(dp(mContext, 280), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private TextView button(String label, final View.OnClickListener listener, boolean bold) {
        TextView button = text(mContext, label, 17, BLUE);
        if (bold) button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setMinHeight(dp(mContext, 44));
        button.setClickable(true);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(v);
                mDialog.dismiss();
            }
        });
        button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    static TextView text(Context context, String s, int sp, int color) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    static View divider(Context context) {
        View line = new View(context);
        line.setBackgroundColor(Color.LTGRAY);
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return line;
    }

    static GradientDrawable rounded(Context context) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(context, 12));
        return bg;
    }

    static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
