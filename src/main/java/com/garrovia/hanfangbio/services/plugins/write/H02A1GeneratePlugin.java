/*
 * Turns a command code plus a text payload into a 13-byte frame for one device model and stores it
 * in the inherited cacheCmds, which the caller reads after generate returns. generate picks a
 * builder by code. Every builder writes the protocol ID to byte 0, the code to byte 1, any payload
 * into bytes 2 to 9, a checksum at byte 10 and 0x0d 0x0a at bytes 11 and 12. Payloads are either a
 * duration such as 30MIN or 1H, or a hex string. Because there is one shared instance with one
 * cacheCmds field, each call replaces the last frame.
 */
package com.garrovia.hanfangbio.services.plugins.write;

import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.ConvertUtils;
import com.garrovia.hanfangbio.services.protocol.H02A1Protocol;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class H02A1GeneratePlugin extends BaseGeneratePlugin {
    public static final String TAG = "H02A1GeneratePlugin";
    /**
     * volatile makes the double-checked read in getInstance see a fully constructed object from
     * any thread.
     */
    private static volatile H02A1GeneratePlugin instance;

    private H02A1GeneratePlugin() {

    }

    /**
     * 获取 instance
     *
     * @return instance
     */
    public static H02A1GeneratePlugin getInstance() {
        if (instance == null) {
            synchronized (H02A1GeneratePlugin.class) {
                if (instance == null) {
                    instance = new H02A1GeneratePlugin();
                }
            }
        }
        return instance;
    }

    @Override
    public void generate(byte module, String cmd) {
        Log.i(TAG, "generate: " + cmd);
        // The incoming module byte is really the command code: it selects the branch and is passed
        // on as the cmd byte, while H02A1_ID fills byte 0. The String is the payload, and unknown
        // codes throw IllegalArgumentException.
        switch (module) {
            case H02A1Protocol.H02A1_AUTH:
                handleAuth(H02A1Protocol.H02A1_ID, module, cmd);
                break;
            case H02A1Protocol.H02A1_SET_COM1_TIME: //设置总时间
            case H02A1Protocol.H02A1_SET_COM2_TIME:
                    setComTime(H02A1Protocol.H02A1_ID, module, cmd);
                break;
            case H02A1Protocol.H02A1_SET_TIME_LEVEL: //设置工作时间
                setWorkHours(H02A1Protocol.H02A1_ID, module, cmd);
                break;
            case H02A1Protocol.H02A1_HOT_EFFICACY:
                handleHotEfficacy(H02A1Protocol.H02A1_ID, module, cmd);
                break;
            case H02A1Protocol.H02A1_ELECTROTHERAPY1:
                handleElectrotherapy(H02A1Protocol.H02A1_ID, module, cmd);
                break;
            case H02A1Protocol.H02A1_ELECTROTHERAPY2:
                handleElectrotherapy(H02A1Protocol.H02A1_ID, module, cmd);
                break;
            case H02A1Protocol.H02A1_START:
                handleStart(H02A1Protocol.H02A1_ID, module);
                break;
            case H02A1Protocol.H02A1_STOP:
                handleStop(H02A1Protocol.H02A1_ID, module);
                break;
            case H02A1Protocol.H02A1_QUERY_ID:
                queryDeviceId(H02A1Protocol.H02A1_ID, module);
                break;
            case H02A1Protocol.H02A1_QUERY_ALL_STATUS:
                queryAllStatus(H02A1Protocol.H02A1_ID, module);
                break;
            default:
                throw new IllegalArgumentException("no found cmd. ");
        }
    }

    private void queryAllStatus(byte module, byte cmd) {
        handleStart(module, cmd);
    }

    private void queryDeviceId(byte module, byte cmd) {
        handleStart(module, cmd);
    }

    private void handleStop(byte module, byte cmd) {
        handleStart(module, cmd);
    }

    /**
     * Frame with no payload, shared by start, stop, ID and status queries: only the ID, code,
     * checksum and tail are non-zero.
     */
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
        // Checksum over the 12 bytes other than index 10, multiplied by 7 and masked to 8 bits.
        // With ID 0x01 and code 0x02 the sum is 1+2+13+10=26, and 26*7=182 gives 0xB6.
        int checkDigit = (check * 7)& 0xff;
        bytes[10] = (byte) checkDigit;
        cacheCmds = bytes;
    }


    /**
     * 电疗
     *
     * @param module
     * @param cmd
     */
    private void handleElectrotherapy(byte module, byte cmd, String hexData) {
        handleHotEfficacy(module, cmd, hexData);
    }


    /**
     * 控制热疗功效、模式和强度
     *
     * @param module
     * @param cmd
     * @param hexData 功效、模式和强度
     */
    private void handleHotEfficacy(byte module, byte cmd, String hexData) {
        // An empty or null hex string returns before building anything, leaving cacheCmds holding
        // the previous frame.
        if (TextUtils.isEmpty(hexData)) {
            return;
        }
        byte[] sendBytes = new byte[13];
        Arrays.fill(sendBytes, (byte) 0);
        sendBytes[0] = (module);
        sendBytes[1] = (cmd);
        sendBytes[11] = (byte) 0x0d; //帧尾
        sendBytes[12] = (byte) 0x0a; //帧尾
        byte[] temp = ConvertUtils.hexString2Bytes(hexData);
        // Right-aligns the decoded bytes so the last one lands at index 9. For example, "0102"
        // puts 0x01 at index 8 and 0x02 at index 9. Up to eight bytes fit in indexes 2 to 9.
        for (int i = 0, length = temp.length; i < length; i++) {
            sendBytes[10 - length + i] = temp[i];
        }
        int check = 0;
        for (int i = 0; i < sendBytes.length; i++) {
            if (i == 10) {
                //跳过校验位
                continue;
            }
            check += (sendBytes[i] & 0xff);
        }
        int checkDigit = (check * 7)& 0xff;
        sendBytes[10] = (byte) checkDigit;
        cacheCmds = sendBytes;
    }


    /**
     * 设置治疗总时间
     *
     * @param module
     * @param cmd
     * @param value
     */
    private void setComTime(byte module, byte cmd, String value) {
        handleComTime(module, cmd, value);
    }

    /**
     * @param module
     * @param cmd    0x23 或 0x24
     * @param value  30MIN或者1H，换算为小时和分钟
     */
    private void handleComTime(byte module, byte cmd, String value) {
        // A value containing H is read as hours, and one containing MIN as minutes. The unit must
        // be the trailing characters, because the number is taken by cutting 1 or 3 characters
        // from the end.
        boolean hasMin = value.contains("MIN");
        boolean hasHour = value.contains("H");
        String totalMins = "";
        if (hasHour) {
            totalMins = "" + Integer.parseInt(value.substring(0, value.length() - 1)) * 60;
        } else if (hasMin) {
            totalMins = "" + Integer.parseInt(value.substring(0, value.length() - 3));
        }
        byte[] bytes = new byte[13];
        Arrays.fill(bytes, (byte) 0);
        bytes[0] = module;
        bytes[1] = cmd;
        bytes[11] = (byte) 0x0d; //帧尾
        bytes[12] = (byte) 0x0a; //帧尾
        // If neither unit is present, totalMins stays empty and parseInt throws
        // NumberFormatException here. For example, "90MIN" gives 90, hour 1 and min_ 30; "2H"
        // gives 120, hour 2 and min_ 0.
        int min = Integer.parseInt(totalMins);
        int hour = min / 60;
        int min_ = min % 60;
        // The byte cast keeps only the low 8 bits, so hours above 255 wrap.
        bytes[8] = (byte) hour;
        bytes[9] = (byte) min_;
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

    /**
     * 设置工作时常
     *
     * @param module
     * @param cmd
     * @param value
     */
    private void setWorkHours(byte module, byte cmd, String value) {
        handleAuth(module, cmd, value);
    }

    /**
     * 清零设备激活时间
     *
     * @param module
     * @param cmd
     */
    private void clearDeviceTime(byte module, byte cmd) {
        handleStart(module, cmd);
    }

    /**
     * @param module
     * @param cmd
     * @param value  30MIN或者1H，换算为分钟
     */
    private void handleAuth(byte module, byte cmd, String value) {
        // A null value throws NullPointerException here. A value with neither unit leaves
        // totalMins empty, so realData returns without building a frame.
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
        // putInt writes big-endian by default, and the loop right-aligns the four bytes into
        // indexes 6 to 9. For example, "1H" becomes 60, stored as 00 00 00 3C.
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
