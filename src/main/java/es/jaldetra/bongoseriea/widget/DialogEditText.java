/*
 * Shows a centred, full-width dialog holding a CustomEditText and hands the typed text to a
 * callback when its close button is pressed. The dialog is built, filled and shown inside one
 * static call.
 */
package es.jaldetra.bongoseriea.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import es.jaldetra.bongoseriea.R;

public class DialogEditText {

    public static void showDialogEditText(Context context, String title, final ResultCallBack callBack) {
        final Dialog dialog = new Dialog(context, R.style.DialogEditexttTheme);
        dialog.setContentView(R.layout.alert_textedit);
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView tvTitle = dialog.findViewById(R.id.tv_title);
        // A title of zero or one character is ignored and the layout's own title text stays.
        if(title != null && title.length() > 1){
            tvTitle.setText(title);
        }

        Button btnClose = dialog.findViewById(R.id.btn_close);
        final CustomEditText etInput = dialog.findViewById(R.id.et_input);

        // The text is passed even when empty, and the dialog is cancelled whether or not a
        // callback was given.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = etInput.getText().toString();
                if (callBack != null) {
                    callBack.callback(value);
                }
                dialog.cancel();
            }
        });
        // Focus and the visible soft-input state are set before show, so the keyboard opens with
        // the dialog.
        etInput.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    public interface ResultCallBack {
        void callback(String value);
    }
}
