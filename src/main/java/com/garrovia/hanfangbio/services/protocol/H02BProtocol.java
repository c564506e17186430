package com.garrovia.hanfangbio.services.protocol;

/**
 *
 *  仪器型号类别
 */
public class H02BProtocol {

    /**
     * 仪器型号
     */
    public static final byte H02B_ID = 0x04;

    /**
     * 设置时间等级
     */
    public static final byte H02B_SET_TIME_LEVEL = 0X11;

    /**
     * 湿热疗效执行
     */
    public static final byte H02B_HOT_EFFICACY = 0X12;
    /**
     * 高周低频电疗1
     */
    public static final byte H02B_ELECTROTHERAPY1 = 0X13;
    /**
     * 高周低频电疗2
     */
    public static final byte H02B_ELECTROTHERAPY2 = 0X14;
    /**
     * 启动
     */
    public static final byte H02B_START = 0X15;
    /**
     * 查询所有状态
     */
    public static final byte H02B_QUERY_ALL_STATUS = 0X16;


    /**
     * 停止
     */
    public static final byte H02B_STOP = 0X18;

    /**
     * MCU ID 查询
     */
    public static final byte H02B_MCU_ID = 0X17;

    /**
     * 鉴权
     */
    public static final byte H02B_AUTH = 0X29;

    /**
     * 清除设备时间
     */
    public static final byte H02B_CLEAR_DEVICE_TIME = 0X1A;
}
