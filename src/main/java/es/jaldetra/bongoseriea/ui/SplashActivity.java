/*
 * Shows the launch screen for two seconds, then opens ControlActivity if FirebaseAuth reports a
 * signed-in user and LoginActivity otherwise, and finishes itself.
 */
package es.jaldetra.bongoseriea.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

import es.jaldetra.bongoseriea.ui.auth.LoginActivity;

public class SplashActivity extends AppCompatActivity {
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAuth = FirebaseAuth.getInstance();

        // Wait 2 seconds before opening the next screen, without blocking the main thread
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Intent intent;

            // The user is checked when the delayed task runs, not in onCreate, so a sign-in state
            // change during the wait is seen.
            if (mAuth.getCurrentUser() != null) {
                intent = new Intent(SplashActivity.this, ControlActivity.class);
            } else {
                intent = new Intent(SplashActivity.this, LoginActivity.class);
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            // Finishing here removes the splash screen, so Back from the next screen does not
            // return to it.
            finish();
        }, 2000);
    }
}
