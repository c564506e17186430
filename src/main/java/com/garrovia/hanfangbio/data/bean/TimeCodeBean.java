/*
 * Mutable holder pairing a text string with a Bitmap through public fields.
 */
package com.garrovia.hanfangbio.data.bean;

import android.graphics.Bitmap;

public class TimeCodeBean {
    public String text;
    public Bitmap timeBitmap;
}
