/*
 * Builds fixed 13-byte query and clear frames for one device family and stores each one in the
 * inherited cacheCmds, which the caller reads after generate returns. generate maps a command code
 * to a builder. handleStart lays out a key byte, a command byte, a zero payload, a checksum at
 * index 10 and a 0x0d 0x0a tail, and logs every byte as it sums them.
 */
package com.garrovia.hanfangbio.services.plugins.write;

import android.util.Log;

import com.garrovia.hanfangbio.services.protocol.CommonProtocol;
import com.garrovia.hanfangbio.services.protocol.HopesProtocol;

import java.util.Arrays;

public class BoseGeneratePlugin extends BaseGeneratePlugin {
    private static BoseGeneratePlugin instance;

    private BoseGeneratePlugin() {
    }

    public static BoseGeneratePlugin getInstance() {
        if (instance == null) {
            synchronized (BoseGeneratePlugin.class) {
                if (instance == null) {
                    instance = new BoseGeneratePlugin();
                }
            }
        }
        return instance;
    }

    @Override
    public void generate(byte module, String cmd) {
        // Codes with no case fall through silently, so cacheCmds keeps the previous frame. In the
        // handled cases the protocol key becomes byte 0 and the incoming code becomes byte 1.
        switch (module) {
            case CommonProtocol.QUERY_MCU_ID:
            case HopesProtocol.QUERY_MCU_ID:
                queryDeviceId(CommonProtocol.BOSE_KEY, module);
                break;
            case CommonProtocol.CLEAR_DEVICE_TIME:
                clearDeviceTime(CommonProtocol.BOSE_KEY, module);
                break;
        }
    }

    //查询设备ID
    private void queryDeviceId(byte module, byte cmd) {
        handleStart(module,cmd);
    }

    private void clearDeviceTime(byte module, byte cmd) {
        handleStart(module,cmd);
    }

    private void handleStart(byte module,byte cmd){
        byte[] bytes = new byte[13];
        Arrays.fill(bytes, (byte) 0x00);
        bytes[0] = module;
        bytes[1] = cmd;
        bytes[11] = (byte) 0x0d; //帧尾
        bytes[12] = (byte) 0x0a; //帧尾
        int check = 0;
        for (int i = 0; i < bytes.length; i++) {
            Log.i(TAG, "bit: " + (bytes[i]  & 0xff));
            if (i == 10) {
                //跳过校验位
                continue;
            }
            check += (bytes[i] & 0xff);
        }
        // The checksum is the sum of all bytes except index 10, times 7, keeping the low 8 bits.
        // For example, key 0x01 and code 0x02 plus the tail 13+10 give 26, and 26*7=182=0xB6.
        int checkDigit = (check * 7)& 0xff;
        Log.i(TAG, "checkDigit: " + checkDigit);
        bytes[10] = (byte) checkDigit;
        cacheCmds = bytes;
    }
}
