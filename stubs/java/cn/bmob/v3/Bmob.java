package cn.bmob.v3;

import android.content.Context;

/**
 * Stand-in for the Bmob SDK's entry point. The in-process store (BmobStore) needs no application
 * key and no connection, so there is nothing to set up.
 */
public class Bmob {
    public static void initialize(Context context, String appKey) {
    }
}
