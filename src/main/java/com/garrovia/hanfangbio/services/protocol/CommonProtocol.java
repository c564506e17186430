/*
 * Single-byte command codes shared by all device models. InstructionUtils uses CLEAR_DEVICE_TIME
 * for every device and QUERY_MCU_ID only when the device is unrecognised. The same command bytes
 * are repeated as separate constants in each per-model class, so a change made here does not reach
 * those classes.
 */
package com.garrovia.hanfangbio.services.protocol;

/**
 * Description :指令关键字
 */
public class CommonProtocol {
    /**
     * 故障
     */
    public static final byte ERROR = 0x07;

    /**
     * 0x08 lies outside the 0x11 to 0x29 command range defined below, next to ERROR at 0x07.
     */
    public static final byte H02A_A3 = 0x08;
    /**
     * 设置时间等级
     */
    public static final byte SET_TIME_LEVEL = 0X11;
    /**
     * 湿热疗效执行
     */
    public static final byte HOT_EFFICACY = 0X12;
    /**
     * 高周低频电疗1
     */
    public static final byte ELECTROTHERAPY1 = 0X13;
    /**
     * 高周低频电疗2
     */
    public static final byte ELECTROTHERAPY2 = 0X14;
    /**
     * 启动
     */
    public static final byte BOOT = 0X15;
    /**
     * 查询所有状态
     */
    public static final byte QUERY_ALL_STATUS = 0X16;
    /**
     * MCU ID 查询
     */
    public static final byte QUERY_MCU_ID = 0X17;

    /**
     * 停止
     */
    public static final byte SHUTDOWN = 0X18;
    /**
     * 清空设备时间
     */
    public static final byte CLEAR_DEVICE_TIME=0x1A;

    /**
     * 鉴权
     */
    public static final byte AUTH = 0X29;

    /**
     * 返回的按钮辐射板按钮值
     */
    public static final byte BOSE_KEY = 0X1f;


}
