/*
 * Two integer codes, 1 and 2, named after H02A and H02B.
 */
package com.garrovia.hanfangbio.constant;

public class DeviceConstants {
    public static final int H02A = 1;
    public static final int H02B = 2;

}
