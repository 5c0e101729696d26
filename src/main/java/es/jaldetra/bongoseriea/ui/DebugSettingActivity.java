/*
 * Developer screen with two rows: one opens OtaActivity with debug_upgrade set to 1, the other
 * opens DeviceStateActivity. Neither row finishes this screen, so back returns here.
 */
package es.jaldetra.bongoseriea.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import es.jaldetra.bongoseriea.R;

/**
 * Two developer rows: firmware upgrade from the debug config, and the licence admin screen.
 */
public class DebugSettingActivity extends BaseActivity {

    @Override
    public int getContentLayout() {
        return R.layout.activity_debug_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clearStatusBarColor();
        setTitle(R.string.ui_title_debug_setting);
        setNavigationIcon(R.mipmap.ic_back_blue);

        findViewById(R.id.layout_debug_upgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DebugSettingActivity.this, OtaActivity.class);
                // This extra is the only data passed to OtaActivity from here.
                intent.putExtra("debug_upgrade", 1);
                startActivity(intent);
            }
        });
        findViewById(R.id.layout_licence_admin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DebugSettingActivity.this, DeviceStateActivity.class));
            }
        });
    }
}
