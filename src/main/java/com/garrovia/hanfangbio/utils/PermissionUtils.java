/*
 * Thin wrappers over the AndroidX permission calls: one checks a single permission, and two
 * overloads ask for several permissions from an activity or a fragment. Each request returns its
 * answer through the caller's callback under the given request code.
 */
package com.garrovia.hanfangbio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class PermissionUtils {

    public static boolean hasPermission(Context context, String permission) {
        // Only PERMISSION_GRANTED counts; a denied permission gives false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 结果回到 activity 的 onRequestPermissionsResult
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * 结果回到 fragment 的 onRequestPermissionsResult
     */
    public static void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        // Asking through the fragment itself makes that fragment's callback receive the result,
        // not only its host activity's.
        fragment.requestPermissions(permissions, requestCode);
    }
}
