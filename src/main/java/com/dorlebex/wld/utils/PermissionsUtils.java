package com.dorlebex.wld.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions the jobs use. Each has a request code, 1 to 5, that is also
 * its entry in R.array.permissions.
 */
public class PermissionsUtils {

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    public static final int CODE_ACCESS_FINE_LOCATION = 1;
    public static final int CODE_ACCESS_COARSE_LOCATION = 2;
    public static final int CODE_CALL_PHONE = 3;
    public static final int CODE_READ_EXTERNAL_STORAGE = 4;
    public static final int CODE_WRITE_EXTERNAL_STORAGE = 5;
    /**
     * Kept outside 1 to 5 so that an answer to the combined request can be told apart from an
     * answer to a single permission.
     */
    public static final int CODE_MULTI_PERMISSION = 100;

    /** Indexed by request code; index 0 is no permission. */
    private static final String[] PERMISSIONS = {
            null,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /** Asks at once for every permission not granted yet. */
    public static void requestMultiPermissions(Activity activity, PermissionGrant grant) {
        List<String> missing = new ArrayList<>();
        // Starts at 1 to skip the empty slot at index 0.
        for (int code = 1; code < PERMISSIONS.length; code++) {
            if (ContextCompat.checkSelfPermission(activity, PERMISSIONS[code]) != PackageManager.PERMISSION_GRANTED) {
                missing.add(PERMISSIONS[code]);
            }
        }
        // When everything is already granted, no request is made and no answer will come back.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), CODE_MULTI_PERMISSION);
        }
    }

    /** Hands each granted permission of a request's answer to grant, by its code. */
    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                int[] grantResults, PermissionGrant grant) {
        // Stops at the shorter array. An interrupted request answers with empty arrays and calls
        // nothing.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            // A combined answer maps each permission back to its own code. Any other request code
            // is taken as the code of every entry.
            int code = requestCode == CODE_MULTI_PERMISSION ? codeOf(permissions[i]) : requestCode;
            // Code 0 (a permission missing from the table) is never passed to grant.
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED && code > 0) {
                grant.onPermissionGranted(code);
            }
        }
    }

    private static int codeOf(String permission) {
        for (int code = 1; code < PERMISSIONS.length; code++) {
            // equals is called on the table entry, so a null permission gives 0 instead of
            // throwing.
            if (PERMISSIONS[code].equals(permission)) {
                return code;
            }
        }
        return 0;
    }
}
