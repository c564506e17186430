/*
 * Chooses the scanner by SDK level: ScannerOld below Lollipop (API 21), otherwise ScannerNew, each
 * obtained through its getInstance.
 */
package com.garrovia.hanfangbio.services.bluetooth;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class ScannerFactory {

    private static final String TAG = "ScannerFactory";

    public static IScanner connectScanner(Context context){
        Log.i(TAG, "connectScanner sdk version > 21: "+(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP));
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ?  ScannerOld.getInstance(context) : ScannerNew.getInstance(context);
    }
}
