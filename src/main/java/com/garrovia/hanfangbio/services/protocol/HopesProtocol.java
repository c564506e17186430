package com.garrovia.hanfangbio.services.protocol;

/**
 * 霍普芬
 */
public class HopesProtocol {
    /**
     * 霍普芬设备号码
     */
    public static final byte HOPES_ID = 0x02;


    /**
     * MCU ID 查询
     */
    public static final byte QUERY_MCU_ID = 0X5D;


    /**
     * 鉴权
     */
    public static final byte HOPES_AUTH = 0X29;

}
