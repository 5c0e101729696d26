/*
 * Replacement for the com.guotu iosdialog library's action sheet (see AlertDialog): a real
 * dialog at the bottom of the screen listing the added items above a "Cancel" item. Tapping an
 * item dismisses the sheet and calls its listener with the item's 1-based position.
 */
package com.guotu.iosdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a bottom-anchored sheet in code on each show call, with one row per added item in order
 * and a Cancel row below. Tapping a row dismisses the sheet first and then calls that item's
 * listener, if any, with its 1-based position.
 */
public class ActionSheetDialog {
    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private final Context mContext;
    private final Dialog mDialog;
    private final List<String> mItems = new ArrayList<>();
    private final List<OnSheetItemClickListener> mListeners = new ArrayList<>();

    public ActionSheetDialog(Context context) {
        mContext = context;
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public ActionSheetDialog setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, OnSheetItemClickListener listener) {
        mItems.add(text);
        mListeners.add(listener);
        return this;
    }

    public void show() {
        int pad = AlertDialog.dp(mContext, 8);
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        LinearLayout items = new LinearLayout(mContext);
        items.setOrientation(LinearLayout.VERTICAL);
        items.setBackground(AlertDialog.rounded(mContext));
        for (int i = 0; i < mItems.size(); i++) {
            if (i > 0) items.addView(AlertDialog.divider(mContext));
            final int which = i + 1;
            final OnSheetItemClickListener listener = mListeners.get(i);
            items.addView(item(mItems.get(i), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    if (listener != null) listener.onClick(which);
                }
            }));
        }
        root.addView(items);
        TextView cancel = item("Cancel", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        cancel.setBackground(AlertDialog.rounded(mContext));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = pad;
        root.addView(cancel, lp);
        mDialog.setContentView(root);
        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        mDialog.show();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private TextView item(String label, View.OnClickListener listener) {
        TextView tv = AlertDialog.text(mContext, label, 18, AlertDialog.BLUE);
        tv.setMinHeight(AlertDialog.dp(mContext, 48));
        tv.setClickable(true);
        tv.setOnClickListener(listener);
        return tv;
    }
}
