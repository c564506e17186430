/*
 * Phone format check. matches() needs the whole string to fit, so 13900000000 passes, while
 * 12900000000 fails and so does any 12-digit number.
 */
package com.garrovia.hanfangbio.utils;

public class CommonUtils {

    /**
     * 验证手机号码：11位数字，以1开头，第二位为3到9
     */
    public static boolean isMobileNO(String mobiles) {
        return mobiles.matches("^1[3-9]\\d{9}$");
    }
}
