/*
 * Checks and requests the READ_PHONE_STATE permission that incoming call alerts need.
 */
package com.calrovia.ble.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/** 来电提醒需要的电话权限 */
public final class PermissionUtils {

    /**
     * The request code that the activity's onRequestPermissionsResult receives for this request.
     */
    static final int REQUEST_PHONE = 0x50;

    private PermissionUtils() {
    }

    public static boolean hasPhonePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** asks when the context is an activity; otherwise there is nothing to ask from */
    public static void requestPhonePermission(Context context) {
        if (context instanceof Activity) {
            // The user's answer arrives later in the activity's onRequestPermissionsResult with
            // REQUEST_PHONE, not as a return value here.
            ActivityCompat.requestPermissions((Activity) context,
                    new String[] { Manifest.permission.READ_PHONE_STATE }, REQUEST_PHONE);
        }
    }
}
