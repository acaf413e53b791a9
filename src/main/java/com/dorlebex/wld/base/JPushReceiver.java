/*
 * Repackages the push service's custom-message broadcasts as local broadcasts under MainActivity's
 * action, with the message text under MainActivity's key.
 */
package com.dorlebex.wld.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorlebex.wld.ui.MainActivity;

import cn.jpush.android.api.JPushInterface;

/**
 * Takes the push service's custom messages and hands their text on to MainActivity.
 */
public class JPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Intent message = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
            message.putExtra(MainActivity.KEY_MESSAGE, intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
            // The message is delivered only if some receiver is registered for that action at this
            // moment.
            JPushLocalBroadcastManager.getInstance(context).sendBroadcast(message);
        }
    }
}
