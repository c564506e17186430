/*
 * Gives a short key-press vibration through one lazily created, shared instance that holds the
 * system vibrator for the process.
 */
package com.garrovia.hanfangbio.utils;

import android.content.Context;
import android.os.Vibrator;

/**
 * 按键的震动反馈
 */
public class VibratorUtils {

    private static final long SHOCK_MILLIS = 50;
    private static VibratorUtils sInstance;
    private final Vibrator mVibrator;

    private VibratorUtils(Context context) {
        // Taking the application context keeps the long-lived shared instance from holding on to a
        // caller's activity.
        mVibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Synchronized so two first calls cannot each build an instance.
     */
    public static synchronized VibratorUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VibratorUtils(context);
        }
        return sInstance;
    }

    public void shock() {
        mVibrator.vibrate(SHOCK_MILLIS);
    }
}
