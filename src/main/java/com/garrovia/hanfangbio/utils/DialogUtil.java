package com.garrovia.hanfangbio.utils;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

/**
 * Holds the dialog currently shown through this class; hide dismisses it on the main looper.
 */
public class DialogUtil {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Dialog mDialog;

    public static void hide() {
        mainHandler.post(() -> {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        });
    }
}
