/*
 * Builds 13-byte frames for authorisation and device-ID queries and stores each one in the
 * inherited cacheCmds for the caller to read after generate. generate dispatches on the code.
 * handleStart builds a frame with no payload, and handleAuth converts a 30MIN or 1H duration into
 * minutes, which realData packs as a big-endian int. Every frame has the protocol ID at byte 0,
 * the code at byte 1, a checksum at byte 10 and 0x0d 0x0a at bytes 11 and 12.
 */
package com.garrovia.hanfangbio.services.plugins.write;

import android.text.TextUtils;
import android.util.Log;

import com.garrovia.hanfangbio.services.protocol.HopesGoldProtocol;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class HopesGoldGeneratePlugin extends BaseGeneratePlugin {
    public static final String TAG = "HopesGoldGeneratePlugin";
    private static volatile HopesGoldGeneratePlugin instance;

    private HopesGoldGeneratePlugin() {
    }

    public static HopesGoldGeneratePlugin getInstance() {
        if (instance == null) {
            synchronized (HopesGoldGeneratePlugin.class) {
                if (instance == null) {
                    instance = new HopesGoldGeneratePlugin();
                }
            }
        }
        return instance;
    }

    @Override
    public void generate(byte module, String cmd) {
        Log.i(TAG,"generate: " + cmd);
        // The code passed as module selects the branch and becomes frame byte 1, with
        // HOPES_GOLD_ID at byte 0. Unknown codes throw IllegalArgumentException.
        switch (module) {
            case HopesGoldProtocol.AUTH:
                handleAuth(HopesGoldProtocol.HOPES_GOLD_ID, module, cmd);
                break;
            case HopesGoldProtocol.QUERY_MCU_ID:
                queryDeviceId(HopesGoldProtocol.HOPES_GOLD_ID, module);
                break;
            default:
                throw new IllegalArgumentException("no found cmd. ");
        }
    }

    //查询设备ID
    private void queryDeviceId(byte module, byte cmd) {
        handleStart(module, cmd);
    }


    private void handleStart(byte module, byte cmd) {
        byte[] bytes = new byte[13];
        Arrays.fill(bytes, (byte) 0x00);
        bytes[0] = module;
        bytes[1] = cmd;
        bytes[11] = (byte) 0x0d; //帧尾
        bytes[12] = (byte) 0x0a; //帧尾
        int check = 0;
        for (int i = 0; i < bytes.length; i++) {
            if (i == 10) {
                //跳过校验位
                continue;
            }
            check += (bytes[i] & 0xff);
        }
        // The byte sum skips index 10, is multiplied by 7 and is masked to 8 bits. For example,
        // bytes 0x02 and 0x04 plus the tail give 29, and 29*7=203=0xCB.
        int checkDigit = (check * 7)& 0xff;
        bytes[10] = (byte) checkDigit;
        cacheCmds = bytes;
    }

    /**
     * @param module
     * @param cmd
     * @param value  30MIN或者1H，换算为分钟
     */
    private void handleAuth(byte module, byte cmd, String value) {
        // Hours are detected before minutes; the unit must trail the number, because 1 or 3
        // characters are cut off before parseInt. A null value throws NullPointerException here.
        boolean hasMin = value.contains("MIN");
        boolean hasHour = value.contains("H");
        String totalMins = "";
        if (hasHour) {
            totalMins = "" + Integer.parseInt(value.substring(0, value.length() - 1)) * 60;
        } else if (hasMin) {
            totalMins = "" + Integer.parseInt(value.substring(0, value.length() - 3));
        }
        realData(module, cmd, totalMins);
    }


    private void realData(byte module, byte cmd, String value) {
        // An empty count, from a value with neither unit, returns early and leaves the previous
        // frame in cacheCmds.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        byte[] bytes = new byte[13];
        Arrays.fill(bytes, (byte) 0x00);
        bytes[0] = module;
        bytes[1] = cmd;
        bytes[11] = (byte) 0x0d; //帧尾
        bytes[12] = (byte) 0x0a; //帧尾
        int num = Integer.parseInt(value);
        // Holds the minutes as a 4-byte big-endian int, right-aligned into indexes 6 to 9. For
        // example, "30MIN" gives 00 00 00 1E.
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.putInt(num);
        byte[] times = byteBuffer.array();
        for (int i = 0, length = times.length; i < length; i++) {
            bytes[10 - length + i] = times[i];
        }
        int check = 0;
        for (int i = 0; i < bytes.length; i++) {
            if (i == 10) {
                //跳过校验位
                continue;
            }
            check += (bytes[i] & 0xff);
        }
        int checkDigit = (check * 7)& 0xff;
        bytes[10] = (byte) checkDigit;
        cacheCmds = bytes;
    }
}
