/*
 * Singleton read plugin that stores every reply unparsed and decides in match() what to hand back.
 * For a device-id query it replaces the reply with bytes decoded from a colon-separated hex string
 * kept in the sp_ble preferences. For an auth command it accepts any reply whose second byte is
 * not the error code. Any other sent command is not matched.
 */
package com.garrovia.hanfangbio.services.plugins.read;

import android.util.Log;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.SPUtils;
import com.garrovia.hanfangbio.services.protocol.CommonProtocol;
import com.garrovia.hanfangbio.services.protocol.HopesProtocol;

public class HopesPlugin extends BasePlugin {

    private static volatile HopesPlugin instance;

    private HopesPlugin() {
    }

    public static HopesPlugin getInstance() {
        if (instance == null) {
            synchronized (HopesPlugin.class) {
                if (instance == null)
                    instance = new HopesPlugin();
            }
        }
        return instance;
    }

    @Override
    public boolean match(byte sendCmd, byte[] value) {
        Log.d(TAG, "match sendCmd: " + sendCmd);
        // With no reply stored yet, the previous match flag is returned unchanged.
        if (this.returnCmds != null) {
            if (sendCmd == HopesProtocol.QUERY_MCU_ID) {
                String macAddress = SPUtils.getInstance("sp_ble").getString("sp_mac_address");
                // Colons are dropped and the remaining hex digits decoded, e.g. "AB:CD" becomes
                // the two bytes 0xAB and 0xCD.
                String[] macAddressArray = macAddress.split(":");
                if (macAddressArray.length > 0){
                    StringBuilder stringBuilder = new StringBuilder();
                    for (String string : macAddressArray) {
                        stringBuilder.append(string);
                    }
                    returnCmds = ConvertUtils.hexString2Bytes(stringBuilder.toString());
                }
                this.match = true;
            }else if (sendCmd == HopesProtocol.HOPES_AUTH) {
                // A reply of one byte or less, or one flagged as an error, is not matched.
                if (returnCmds.length > 1 && returnCmds[1] != CommonProtocol.ERROR)
                    this.match = true;
                else
                    this.match = false;
            } else {
                this.match = false;
            }
        }
        return this.match;
    }

    @Override
    public void hitCmd(byte[] value) {
        returnCmds = value;
        Log.d(TAG, "hitCmd returnCmds: " + ConvertUtils.bytes2HexString(returnCmds));
    }
}
