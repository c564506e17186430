/*
 * Converts density-independent pixels to real pixels for the current screen.
 */
package com.garrovia.hanfangbio.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class UIUtils {

    /**
     * dp 转 px
     */
    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Scales by densityDpi over 160, so 10 dp at 480 dpi gives 30 px.
        return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
