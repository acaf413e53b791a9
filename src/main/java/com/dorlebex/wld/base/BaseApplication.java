/*
 * Gives CommonUtils the application context at process start, before any screen reads stored
 * values.
 */
package com.dorlebex.wld.base;

import android.app.Application;

import com.dorlebex.wld.utils.CommonUtils;

public class BaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        CommonUtils.init(this);
    }
}
