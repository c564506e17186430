/*
 * Catch-all plugin: match() accepts every sent command, and hitCmd only logs the reply as hex
 * without storing it.
 */
package com.garrovia.hanfangbio.services.plugins.read;

import android.util.Log;

import com.blankj.utilcode.util.ConvertUtils;

public class BosePlugin extends BasePlugin {


    @Override
    public boolean match(byte sendCmd, byte[] value) {
        return true;
    }

    @Override
    public void hitCmd(byte[] value) {
       Log.i(TAG, "baose plugin hitcmd 接受数据..." + ConvertUtils.bytes2HexString(value));
    }
}
