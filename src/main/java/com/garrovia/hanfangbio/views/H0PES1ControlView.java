/*
 * Inflates the shadow_framelayout layout straight into this FrameLayout, attaching its contents as
 * children.
 */
package com.garrovia.hanfangbio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.garrovia.hanfangbio.R;

public class H0PES1ControlView extends FrameLayout {
    public H0PES1ControlView(Context context) {
        this(context,null);
    }

    public H0PES1ControlView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.shadow_framelayout,this,true);
    }
}
