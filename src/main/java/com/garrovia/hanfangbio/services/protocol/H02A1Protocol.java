package com.garrovia.hanfangbio.services.protocol;

/**
 * Description : 仪器型号类别
 */
public class H02A1Protocol {

    /**
     * 仪器型号
     */
    public static final byte H02A1_ID = 0x05;

    /**
     * 设置时间等级
     */
    public static final byte H02A1_SET_TIME_LEVEL = 0X11;

    /**
     * 湿热疗效执行
     */
    public static final byte H02A1_HOT_EFFICACY = 0X12;
    /**
     * 高周低频电疗1
     */
    public static final byte H02A1_ELECTROTHERAPY1 = 0X13;
    /**
     * 高周低频电疗2
     */
    public static final byte H02A1_ELECTROTHERAPY2 = 0X14;
    /**
     * 启动
     */
    public static final byte H02A1_START = 0X15;
    /**
     * 查询所有状态
     */
    public static final byte H02A1_QUERY_ALL_STATUS = 0X16;


    /**
     * 停止
     */
    public static final byte H02A1_STOP = 0X18;

    /**
     * 查询id
     */
    public static final byte H02A1_QUERY_ID = 0x17;

    /**
     * 清除设备时间
     */
    public static final byte H02A1_CLEAR_DEVICE_TIME = 0X1A;

    /**
     * MCU ID 查询
     */
    public static final byte H02A1_MCU_ID = 0X17;

    /**
     * 鉴权
     */
    public static final byte H02A1_AUTH = 0X29;

    /**
     * 设置电疗通道一时间
     */
    public static final byte H02A1_SET_COM1_TIME = 0X23;

    /**
     * 设置电疗通道时间二
     */
    public static final byte H02A1_SET_COM2_TIME = 0X24;
}
