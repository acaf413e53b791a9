package com.dorlebex.wld.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.dorlebex.wld.base.Constant;

import java.io.File;
import java.util.regex.Pattern;

/**
 * The app's stored values (token, push alias, last location, last update file) and small checks.
 * init is called by the Application class, whose context the stored values live in.
 */
public class CommonUtils {
    /**
     * Renaming the file or a key loses what earlier installs stored.
     */
    private static final String PREFS = "wld";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_JPUSH_ALIAS = "jpush_alias";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_APP_FILE = "app_file";
    /** A mainland mobile number: 11 digits starting with 13 to 19. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private static Context context;

    public static void init(Context appContext) {
        // Only the application context is kept, so this static field holds no screen.
        context = appContext.getApplicationContext();
    }

    private static SharedPreferences prefs() {
        // This throws if init has not run, since context is still null.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void put(String key, String value) {
        // apply writes to disk in the background, but a get right after already sees the new
        // value.
        prefs().edit().putString(key, value).apply();
    }

    private static String get(String key) {
        // Missing keys read as "", never null.
        return prefs().getString(key, "");
    }

    public static void putToken(String token) {
        put(KEY_TOKEN, token);
    }

    public static String getToken() {
        return get(KEY_TOKEN);
    }

    public static void putJPushAlias(String alias) {
        put(KEY_JPUSH_ALIAS, alias);
    }

    public static String getJPushAlias() {
        return get(KEY_JPUSH_ALIAS);
    }

    public static void putLongitude(String longitude) {
        put(KEY_LONGITUDE, longitude);
    }

    public static String getLongitude() {
        return get(KEY_LONGITUDE);
    }

    public static void putLatitude(String latitude) {
        put(KEY_LATITUDE, latitude);
    }

    public static String getLatitude() {
        return get(KEY_LATITUDE);
    }

    public static void setAppFile(String fileName) {
        put(KEY_APP_FILE, fileName);
    }

    public static String getAppFile() {
        return get(KEY_APP_FILE);
    }

    /** Deletes the update file of that name from the update folder, if there is one. */
    public static void deleteOldUpdateFile(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            // The result is ignored, so a missing file is no error.
            new File(Constant.UPDATE_FILE_DIR, fileName).delete();
        }
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // False when there is no active network at all, e.g. in flight mode.
        return info != null && info.isConnected();
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns "" if the package can't be found, and isUpdate never treats an empty running
            // version as older.
            return "";
        }
    }

    /**
     * True when offered is a newer dotted version than running, part by part as numbers, so "1.10"
     * is newer than "1.9" and "1.0.1" than "1.0". A version that isn't dotted numbers is never
     * newer.
     */
    public static boolean isUpdate(String offered, String running) {
        if (TextUtils.isEmpty(offered) || TextUtils.isEmpty(running)) {
            return false;
        }
        String[] newParts = offered.trim().split("\\.");
        String[] oldParts = running.trim().split("\\.");
        try {
            // Missing parts count as 0, so "1.0" equals "1" and "1.0.1" is newer than "1.0".
            for (int i = 0; i < Math.max(newParts.length, oldParts.length); i++) {
                int newPart = i < newParts.length ? Integer.parseInt(newParts[i]) : 0;
                int oldPart = i < oldParts.length ? Integer.parseInt(oldParts[i]) : 0;
                if (newPart != oldPart) {
                    // The first part that differs decides, so 2.0 beats 1.9.9.
                    return newPart > oldPart;
                }
            }
        } catch (NumberFormatException e) {
            // E.g. "1.0-beta" or "v2" gives false.
            return false;
        }
        // Equal versions are not an update.
        return false;
    }

    public static boolean isMobileNO(String mobile) {
        // Null gives false, and spaces or a +86 prefix don't match.
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}
