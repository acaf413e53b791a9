/*
 * Offers logout under a settings title bar.
 */
package com.dorlebex.wld.ui;

import android.os.Bundle;
import android.view.View;

import com.dorlebex.wld.R;
import com.dorlebex.wld.event.ExitEvent;

import de.greenrobot.event.EventBus;

public class SettingActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle("设置");
        findViewById(R.id.logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.logout) {
            // Every open BaseActivity hears this event. The first one clears the token and opens
            // the login screen, and every screen finishes.
            EventBus.getDefault().post(new ExitEvent(true));
        }
    }
}
