package com.garrovia.hanfangbio.services.protocol;

/**
 * 金霍普芬蓝牙指令集
 */
public class HopesGoldProtocol {
    /**
     * 金霍普芬设备号码
     */
    public static final byte HOPES_GOLD_ID = 0x06;


    /**
     * MCU ID 查询
     */
    public static final byte QUERY_MCU_ID = 0X17;

    /**
     * 清除设备时间
     */
    public static final byte HOPES_GOLD_CLEAR_DEVICE_TIME = 0X1A;

    /**
     * 鉴权
     */
    public static final byte AUTH = 0X29;
}
