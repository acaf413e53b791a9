/*
 * Stand-in for the push service client (not served by any registry); see README.md. It keeps the
 * alias and tags the app registers, answers through the callback on the main thread as the
 * service does (0, or 6002 when there is no network: the service's timeout), and delivers custom
 * messages sent to that alias to the app as the service's broadcast.
 */
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Set;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private static final String TAG = "JPushInterface";
    /** How long the service waits for its connection before it answers 6002. */
    static final long TIMEOUT_MILLIS = 10 * 1000;

    private static String alias;
    private static Set<String> tags;

    /** Registers the alias and tags (null keeps what was there) and answers through callback. */
    public static void setAliasAndTags(final Context context, final String newAlias, final Set<String> newTags,
                                       final TagAliasCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (!isConnected(context)) {
            main.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(6002, newAlias, newTags);
                }
            }, TIMEOUT_MILLIS);
            return;
        }
        if (newAlias != null) {
            alias = newAlias;
        }
        if (newTags != null) {
            tags = newTags;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, newAlias, newTags);
            }
        });
    }

    /**
     * The SDK's onResume reports the page for its statistics; this stub only logs it.
     */
    public static void onResume(Activity activity) {
        Log.d(TAG, "resumed: " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "paused: " + activity.getClass().getSimpleName());
    }

    /**
     * The SDK's resumePush restarts push stopped by stopPush; this stub only logs.
     */
    public static void resumePush(Context context) {
        Log.d(TAG, "push resumed, alias: " + alias + ", tags: " + tags);
    }

    /**
     * What the service does when the shop's server pushes a custom message to an alias: when it is
     * this device's alias, the message reaches the app as the service's broadcast. Returns whether
     * it was delivered.
     */
    public static boolean deliverMessage(Context context, String toAlias, String message) {
        if (alias == null || !alias.equals(toAlias)) {
            return false;
        }
        Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
        return true;
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
