/*
 * Builds 13-byte command frames for one device model from a command code and a string payload, and
 * stores the result in the inherited cacheCmds for the caller to read afterwards. generate
 * dispatches on the code. Every builder lays out the protocol ID at byte 0, the code at byte 1,
 * payload in bytes 2 to 9, a checksum at byte 10 and a 0x0d 0x0a tail. Durations like 30MIN or 1H
 * become a minute count, and hex strings are decoded directly. Each call replaces the single
 * shared frame.
 */
package com.garrovia.hanfangbio.services.plugins.write;

import android.text.TextUtils;

import com.blankj.utilcode.util.ConvertUtils;
import com.garrovia.hanfangbio.services.protocol.H02BProtocol;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class H02BGeneratePlugin extends BaseGeneratePlugin {
    public static final String TAG = "H02BGeneratePlugin";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile H02BGeneratePlugin instance;

    private H02BGeneratePlugin() {

    }

    /**
     * 获取 instance
     *
     * @return instance
     */
    public static H02BGeneratePlugin getInstance() {
        if (instance == null) {
            synchronized (H02BGeneratePlugin.class) {
                if (instance == null) {
                    instance = new H02BGeneratePlugin();
                }
            }
        }
        return instance;
    }

    @Override
    public void generate(byte module, String cmd) {
        // The incoming module byte is the command code: it picks the branch and becomes frame byte
        // 1, while H02B_ID becomes byte 0. Codes without a case throw IllegalArgumentException.
        switch (module) {
            case H02BProtocol.H02B_AUTH:
                handleAuth(H02BProtocol.H02B_ID, module, cmd);
                break;
            case H02BProtocol.H02B_SET_TIME_LEVEL: //设置工作时间
                setWorkHours(H02BProtocol.H02B_ID, module,cmd);
                break;
            case H02BProtocol.H02B_HOT_EFFICACY:
                handleHotEfficacy(H02BProtocol.H02B_ID,module,cmd);
                break;
            case H02BProtocol.H02B_ELECTROTHERAPY1:
                handleElectrotherapy(H02BProtocol.H02B_ID,module,cmd);
                break;
            case H02BProtocol.H02B_ELECTROTHERAPY2:
                handleElectrotherapy(H02BProtocol.H02B_ID,module,cmd);
                break;
            case H02BProtocol.H02B_START:
                handleStart(H02BProtocol.H02B_ID,module);
                break;
            case H02BProtocol.H02B_STOP:
                handleStop(H02BProtocol.H02B_ID,module);
                break;
            case H02BProtocol.H02B_MCU_ID:
                queryDeviceId(H02BProtocol.H02B_ID,module);
                break;
            case H02BProtocol.H02B_QUERY_ALL_STATUS:
                queryAllStatus(H02BProtocol.H02B_ID,module);
                break;
            default:
                throw new IllegalArgumentException("no found cmd. ");
        }
    }

    /**
     * 清零设备激活时间
     *
     * @param module
     * @param cmd
     */
    private void clearDeviceTime(byte module,byte cmd) {
        handleStart(module, cmd);
    }

    private void queryAllStatus(byte module, byte cmd) {
        handleStart(module,cmd);
    }

    private void setWorkHours(byte module, byte cmd, String value) {
        handleAuth(module,cmd,value);
    }

    private void queryDeviceId(byte module,byte cmd) {
        handleStart(module, cmd);
    }


    private void handleStop(byte module,byte cmd){
        handleStart(module,cmd);
    }

    /**
     * Shared by start, stop, ID query and status query: the payload bytes 2 to 9 stay zero.
     */
    private void handleStart(byte module,byte cmd){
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
        // The checksum skips index 10, multiplies the byte sum by 7 and masks to 8 bits. With ID
        // 0x01 and code 0x03 the sum is 1+3+13+10=27, and 27*7=189 gives 0xBD.
        int checkDigit = (check * 7)& 0xff;
        bytes[10] = (byte) checkDigit;
        cacheCmds = bytes;
    }

    /**
     * 控制热疗功效、模式和强度
     *
     * @param module
     * @param cmd
     * @param hexData 功效、模式和强度
     */
    private void handleHotEfficacy(byte module, byte cmd, String hexData) {
        // Empty or null input builds nothing, so the previous frame stays in cacheCmds.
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
        // Decoded bytes are right-aligned to end at index 9. For example, "01" puts 0x01 at index
        // 9; eight bytes fill indexes 2 to 9.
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
     * 电疗
     *
     * @param module
     * @param cmd
     */
    private void handleElectrotherapy(byte module, byte cmd, String hexData) {
        handleHotEfficacy(module,cmd,hexData);
    }


    /**
     * @param module
     * @param cmd
     * @param value  30MIN或者1H，换算为分钟
     */
    private void handleAuth(byte module, byte cmd, String value) {
        // "1H" yields 1*60=60 and "30MIN" yields 30. The unit must end the string, because 1 or 3
        // trailing characters are cut before parsing. With neither unit, totalMins stays "" and no
        // frame is built.
        boolean hasMin = value.contains("MIN");
        boolean hasHour = value.contains("H");
        String totalMins = "";
        if (hasHour) {
            totalMins = "" + Integer.parseInt(value.substring(0, value.length() - 1)) * 60;
        } else if (hasMin) {
            totalMins = "" + Integer.parseInt(value.substring(0, value.length() - 3));
        }
        realData(module, cmd,totalMins);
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
        // The int is written big-endian into four bytes and right-aligned into indexes 6 to 9. For
        // example, 60 minutes gives 00 00 00 3C.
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
