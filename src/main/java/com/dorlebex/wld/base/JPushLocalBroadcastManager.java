/*
 * Wraps the process-wide LocalBroadcastManager, so broadcasts sent through it reach only receivers
 * registered inside this app's process.
 */
package com.dorlebex.wld.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Carries push messages inside the app, from the push receiver to the screens that show them.
 */
public class JPushLocalBroadcastManager {
    private final LocalBroadcastManager manager;

    private JPushLocalBroadcastManager(Context context) {
        manager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * Each call makes a new wrapper, but all wrap the same LocalBroadcastManager. A receiver
     * registered through one wrapper gets what another sends, and can be unregistered through a
     * third.
     */
    public static JPushLocalBroadcastManager getInstance(Context context) {
        return new JPushLocalBroadcastManager(context);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }

    public boolean sendBroadcast(Intent intent) {
        return manager.sendBroadcast(intent);
    }
}
