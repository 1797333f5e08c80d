/*
 * Settings screen with two clickable views: the title's back view closes the screen, and the voice
 * row opens DownloadActivity. Analytics is told of each resume and pause.
 */
package com.kk.dict.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.kk.dict.stat.Analytics;
import com.kk.dict.studym.R;

/**
 * Settings: back, and the row that opens the voice package page.
 */
public class SettingActivity extends Activity implements OnClickListener {
    private View backButton;
    private View voiceRow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        backButton = findViewById(R.id.button_title);
        voiceRow = findViewById(R.id.setting_voice_row);
        backButton.setOnClickListener(this);
        voiceRow.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by comparing the view with the stored references; a click from any
        // other view does nothing.
        if (v.equals(backButton)) {
            finish();
        } else if (v.equals(voiceRow)) {
            startActivity(new Intent(this, DownloadActivity.class));
        }
    }
}
