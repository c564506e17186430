/*
 * Builds a 13-byte authorisation frame for one device family and stores it in the inherited
 * cacheCmds. generate handles only HOPES_AUTH, and other codes leave cacheCmds unchanged.
 * handleAuth turns a duration such as 30MIN or 1H into a minute count. realData writes that count
 * as ASCII digits in bytes 2 to 7, then a plain byte-sum checksum at byte 10 and a 0x0d 0x0a tail.
 */
package com.garrovia.hanfangbio.services.plugins.write;

import android.text.TextUtils;

import com.garrovia.hanfangbio.services.protocol.HopesProtocol;

import java.util.Arrays;

public class HopesGeneratePlugin extends BaseGeneratePlugin {
    public static final String TAG = "HopesGeneratePlugin";
    private static HopesGeneratePlugin instance;

    private HopesGeneratePlugin() {
    }

    public static HopesGeneratePlugin getInstance() {
        if (instance == null) {
            synchronized (HopesGeneratePlugin.class) {
                if (instance == null) {
                    instance = new HopesGeneratePlugin();
                }
            }
        }
        return instance;
    }

    @Override
    public void generate(byte module,String cmd) {
        // The code arrives as module and is passed on as the cmd byte at index 1, while HOPES_ID
        // becomes byte 0.
        switch (module) {
            case HopesProtocol.HOPES_AUTH:
                handleAuth(HopesProtocol.HOPES_ID,module,cmd);
                break;
        }
    }
    /**
     * @param module
     * @param cmd
     * @param value  30MIN或者1H，换算为分钟
     */
    private void handleAuth(byte module, byte cmd, String value) {
        // "1H" yields "60" and "90MIN" yields "90". A value with neither unit leaves totalMins
        // empty, so realData builds nothing.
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


    /**
     * 分钟数以 ASCII 字符右对齐写入 6 位，不足补 '0'
     */
    private void realData(byte module, byte cmd, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        byte[] bytes = new byte[13];
        Arrays.fill(bytes, (byte) 0x00);
        bytes[0] = (module);
        bytes[1] = (cmd);
        bytes[11] = (byte) 0x0d; //帧尾
        bytes[12] = (byte) 0x0a; //帧尾
        byte[] start = new byte[6];
        Arrays.fill(start, (byte) 0x30);
        // Right-aligns the digits over a field pre-filled with '0'. For example, "60" gives
        // '0','0','0','0','6','0'. The index math assumes at most six characters.
        for (int i = 0, length = value.length(); i < length; i++) {
            if (i < 6){
                start[6 - length + i] = (byte) value.charAt(i);
            }
        }
        System.arraycopy(start, 0, bytes, 2, start.length);
        int check = 0;
        for (int i = 0; i < bytes.length; i++) {
            if (i == 10) {
                //跳过校验位
                continue;
            }
            check += (bytes[i] & 0xff);
        }
        // Unlike the other builders, the sum is not multiplied by 7; only its low 8 bits are kept.
        // The ASCII digits at indexes 2 to 7 count toward it.
        int checkDigit = (check)& 0xff;
        bytes[10] = (byte) checkDigit;
        cacheCmds = bytes;
    }
}
