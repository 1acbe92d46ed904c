package com.altator.creator;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

/**
 * Shows the terms of use. Accepting stores "key_terms_read", which OpenActivity checks on each
 * launch, and closes the screen.
 */
public class TermsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        findViewById(R.id.accept_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceManager.getDefaultSharedPreferences(TermsActivity.this).edit().putBoolean("key_terms_read", true).apply();
                finish();
            }
        });
    }
}
