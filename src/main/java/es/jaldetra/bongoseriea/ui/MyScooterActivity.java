/*
 * Name editor: onCreate fills the text box from the incoming extra, the menu shows save instead of
 * help, and save returns the trimmed text.
 */
package es.jaldetra.bongoseriea.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import es.jaldetra.bongoseriea.R;

/**
 * Edits the scooter's name: "scooter_name" in, "scooter_name_new" back with RESULT_OK on save.
 */
public class MyScooterActivity extends BaseActivity {
    private EditText mEtName;

    @Override
    public int getContentLayout() {
        return R.layout.activity_my_scooter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clearStatusBarColor();
        setTitle(R.string.ui_title_my_scooter);
        setNavigationIcon(R.mipmap.ic_back_blue);

        mEtName = findViewById(R.id.et_scooter_name);
        // A missing extra leaves the box empty.
        mEtName.setText(getIntent().getStringExtra("scooter_name"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared menu first; without it findItem would return null.
        super.onCreateOptionsMenu(menu);
        menu.findItem(R.id.action_help).setVisible(false);
        menu.findItem(R.id.action_save).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            Intent data = new Intent();
            // Whitespace-only input comes back as an empty string. Leaving with back returns
            // RESULT_CANCELED and no data.
            data.putExtra("scooter_name_new", mEtName.getText().toString().trim());
            setResult(RESULT_OK, data);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
