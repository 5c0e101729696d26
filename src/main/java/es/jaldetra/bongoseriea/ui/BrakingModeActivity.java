package es.jaldetra.bongoseriea.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import es.jaldetra.bongoseriea.R;

/**
 * Picks the braking mode: "brake_mode" 1 soft, 2 medium, 3 extreme in; the chosen one goes back
 * under the same extra with RESULT_OK.
 */
public class BrakingModeActivity extends BaseActivity {

    @Override
    public int getContentLayout() {
        return R.layout.activity_braking_mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clearStatusBarColor();
        setTitle(R.string.ui_title_braking_mode);
        setNavigationIcon(R.mipmap.ic_back_blue);

        final int[] ids = {R.id.rb_brake_soft, R.id.rb_brake_medium, R.id.rb_brake_extreme};
        RadioGroup group = findViewById(R.id.rg_brake_mode);
        int mode = getIntent().getIntExtra("brake_mode", 1);
        if (mode >= 1 && mode <= 3) {
            group.check(ids[mode - 1]);
        }
        // Attached after the initial check, so only the user's choice returns.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < ids.length; i++) {
                    if (ids[i] == checkedId) {
                        Intent data = new Intent();
                        data.putExtra("brake_mode", i + 1);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
            }
        });
    }
}
