/*
 * Shows a bottom-anchored dialog with three radio buttons for the eco, normal and sport modes of
 * Constants, marks the current mode with a tick image, and reports the chosen mode to a callback.
 * One static call builds, marks and shows the dialog, and any choice closes it.
 */
package es.jaldetra.bongoseriea.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;

import androidx.core.content.ContextCompat;

import es.jaldetra.bongoseriea.Constants;
import es.jaldetra.bongoseriea.R;

public class DialogOptions {

    public static void showDialogOptions(Context context, int settingMode, final ResultCallBack callBack) {
        final Dialog dialog = new Dialog(context, R.style.DialogEditexttTheme);
        dialog.setContentView(R.layout.alert_option);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // setCompoundDrawables uses the drawable's own bounds, so without setBounds it would draw
        // with zero size. One drawable instance is shared, which works because only one button
        // gets it.
        Drawable drawable = ContextCompat.getDrawable(context, R.mipmap.ic_tick_active_white);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RadioButton btnEco = dialog.findViewById(R.id.rb_eco);
        RadioButton btnComfort = dialog.findViewById(R.id.rb_comfort);
        RadioButton btnSport = dialog.findViewById(R.id.rb_sport);
        // A settingMode matching none of the three constants leaves every button unchecked and
        // without the tick.
        if (settingMode == Constants.SPORT_MODE_ECO) {
            btnEco.setChecked(true);
            btnEco.setCompoundDrawables(null, null, drawable, null);
        } else if (settingMode == Constants.SPORT_MODE_NORMAL) {
            btnComfort.setChecked(true);
            btnComfort.setCompoundDrawables(null, null, drawable, null);
        } else if (settingMode == Constants.SPORT_MODE_SPORT) {
            btnSport.setChecked(true);
            btnSport.setCompoundDrawables(null, null, drawable, null);
        }

        // Each button sends its own mode constant, even when it is already the current one, then
        // cancels; the tick is never moved because the dialog closes at once.
        btnEco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.callback(Constants.SPORT_MODE_ECO);
                }
                dialog.cancel();
            }
        });
        btnComfort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.callback(Constants.SPORT_MODE_NORMAL);
                }
                dialog.cancel();
            }
        });
        btnSport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.callback(Constants.SPORT_MODE_SPORT);
                }
                dialog.cancel();
            }
        });
        dialog.show();
    }

    public interface ResultCallBack {
        void callback(int value);
    }
}
