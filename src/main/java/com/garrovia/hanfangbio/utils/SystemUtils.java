/*
 * Returns the phone's model name and Android release string read directly from android.os.Build.
 */
package com.garrovia.hanfangbio.utils;

import android.os.Build;

public class SystemUtils {

    /**
     * 手机型号
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * 系统版本号
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
