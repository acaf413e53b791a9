package com.dorlebex.wld.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlebex.wld.R;
import com.dorlebex.wld.event.ExitEvent;
import com.dorlebex.wld.utils.CommonUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * Every screen but login: a title bar above the screen's own layout, with a back control, and the
 * way out when the user leaves (ExitEvent).
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {
    private View titleBar;
    private TextView titleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every screen registers here, so all open screens hear ExitEvent. This also registers
        // subclass handlers such as PayCodeActivity's.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Every screen's layout goes inside baseContent of activity_base, below the title bar.
     * setTitle and setNoTitleBar only work after this has run.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_base);
        titleBar = findViewById(R.id.titleBar);
        titleTv = (TextView) findViewById(R.id.titleTv);
        findViewById(R.id.backBtn).setOnClickListener(this);
        LayoutInflater.from(this).inflate(layoutResID, (ViewGroup) findViewById(R.id.baseContent), true);
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }

    public void setNoTitleBar() {
        titleBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backBtn) {
            finish();
        }
    }

    /**
     * Logout or an expired user: the first screen to hear it clears the token and opens the login
     * screen; every screen closes.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(ExitEvent event) {
        // An ExitEvent whose exit is false closes nothing.
        if (!event.exit) {
            return;
        }
        // The token works as a once-only flag: the first screen clears it and opens login, and the
        // others only finish.
        if (!TextUtils.isEmpty(CommonUtils.getToken())) {
            CommonUtils.putToken("");
            Intent login = new Intent(this, LoginActivity.class);
            // Clearing the task removes every screen below, so pressing back on the login screen
            // leaves the app.
            login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(login);
        }
        finish();
    }
}
