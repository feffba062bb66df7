/*
 * Shows the About screen from its layout; it keeps no state and handles no input.
 */
package com.mediatek.weather.settings;

import android.app.Activity;
import android.os.Bundle;

import com.mediatek.weather.R;

/**
 * The About screen that SettingActivity's menu opens.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
    }
}
