/*
 * Failed-scan screen: the back arrow leaves, and the retry button starts a new ScanningActivity.
 */
package es.jaldetra.bongoseriea.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import es.jaldetra.bongoseriea.R;

/**
 * Shown when a scan found no scooter; retry scans again.
 */
public class LookingFailActivity extends BaseActivity {

    @Override
    public int getContentLayout() {
        return R.layout.activity_looking_fail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clearStatusBarColor();
        setTitle(R.string.ui_title_looking_fail);
        setNavigationIcon(R.mipmap.ic_back_blue);

        findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LookingFailActivity.this, ScanningActivity.class));
                // Finished so repeated failures don't stack copies; going back from the new scan
                // skips this screen.
                finish();
            }
        });
    }
}
