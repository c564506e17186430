package com.garrovia.hanfangbio.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.blankj.utilcode.util.Utils;

/**
 * Toasts that may be requested from any thread. Each one is shown on the main looper and
 * cancelled after the given number of milliseconds.
 */
public class CustomToast {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showSafeToast(final int resId, final int duration) {
        showSafeToastByText(Utils.getApp().getString(resId), duration);
    }

    public static void showSafeToastByText(final String text, final int duration) {
        mainHandler.post(() -> {
            final Toast toast = Toast.makeText(Utils.getApp(), text,
                    duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            toast.show();
            mainHandler.postDelayed(toast::cancel, duration);
        });
    }
}
