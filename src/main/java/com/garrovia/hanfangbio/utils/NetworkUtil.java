/*
 * Answers whether the device has a usable connection by asking the system connectivity service for
 * its active network.
 */
package com.garrovia.hanfangbio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * 当前是否有可用的网络连接
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A missing active network, or one that exists but is not yet connected, yields false.
        return networkInfo != null && networkInfo.isConnected();
    }
}
