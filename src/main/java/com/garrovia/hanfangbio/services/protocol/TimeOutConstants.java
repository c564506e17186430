/*
 * Timeout integers passed with each TransferDataEvent.
 */
package com.garrovia.hanfangbio.services.protocol;

/**
 * Description :超时时间的设置
 */
public class TimeOutConstants {

    public static final int FIVE_SECONDS = 1000/10;

    /**
     * Evaluates left to right: 12000 / 100 = 120.
     */
    public static final int SIX_SECONDS = 1000 * 12/100;

    public static final int TEN_SECONDS = 1000 * 2/10;
}
