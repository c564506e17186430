/*
 * Whole-day difference. For example, dates 47 hours apart give 1, and a date2 earlier than date1
 * gives a negative count truncated toward zero.
 */
package com.garrovia.hanfangbio.utils;

import java.util.Date;

public class DateUtils {

    /**
     * 两个日期相差的天数（date2 - date1），不足一天的部分舍去
     */
    public static int differentDaysByMillisecond(Date date1, Date date2) {
        return (int) ((date2.getTime() - date1.getTime()) / (1000L * 3600 * 24));
    }
}
