/*
 * Draws a one-line progress bar made of a reached segment, a percentage label and an unreached
 * segment, placed left to right inside the padding. The setters only store max or progress and ask
 * for a redraw. onMeasure sizes the height from the label text, and onDraw turns the stored values
 * into a percentage and positions the three pieces.
 */
package com.garrovia.hanfangbio.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.garrovia.hanfangbio.utils.UIUtils;

/**
 * 带百分比数字的进度条：已完成部分、百分比文字、未完成部分依次画在一行。The maximum defaults to
 * 100; progress is clamped to 0..max when drawn, so a maximum of 0 shows 0%.
 */
public class NumberProgressBar extends View {
    private static final int REACHED_COLOR = Color.parseColor("#FF3F51B5");
    private static final int UNREACHED_COLOR = Color.parseColor("#FFCCCCCC");

    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Both sizes are converted from dp once in the constructor: a 2 dp bar and a 4 dp gap on each
     * side of the label.
     */
    private final float barHeight;
    private final float textOffset;

    private int max = 100;
    private int progress;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        barHeight = UIUtils.convertDpToPixel(2, context);
        textOffset = UIUtils.convertDpToPixel(4, context);
        reachedPaint.setColor(REACHED_COLOR);
        unreachedPaint.setColor(UNREACHED_COLOR);
        textPaint.setColor(REACHED_COLOR);
        textPaint.setTextSize(UIUtils.convertDpToPixel(12, context));
    }

    public void setMax(int max) {
        this.max = max;
        // postInvalidate lets these setters run off the UI thread; the new value is only read in
        // the next onDraw.
        postInvalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the larger of the text's ascent-to-descent span and the bar thickness, rounded
        // up, plus vertical padding; the width takes what the parent's spec offers.
        int desiredHeight = (int) Math.ceil(Math.max(textPaint.descent() - textPaint.ascent(), barHeight))
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // long arithmetic, so a download size in bytes times 100 does not overflow
        int percent = 0;
        if (max > 0) {
            // For example, progress 750 of max 1000 gives 750 * 100 / 1000 = 75; progress 1200 is
            // first clamped to 1000 and gives 100; a negative progress gives 0.
            percent = (int) ((long) Math.max(0, Math.min(progress, max)) * 100 / max);
        }
        String text = percent + "%";
        float textWidth = textPaint.measureText(text);

        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getHeight() / 2f;
        // The space left for both bar segments once the label and its two gaps are taken out; it
        // can be negative in a narrow view.
        float available = right - left - textWidth - textOffset * 2;

        // Clamping available at 0 keeps the reached end from moving left of the padding; with 200
        // px available and 75%, it ends 150 px from the left.
        float reachedEnd = left + Math.max(0, available) * percent / 100f;
        if (reachedEnd > left) {
            canvas.drawRect(left, centerY - barHeight / 2, reachedEnd, centerY + barHeight / 2, reachedPaint);
        }

        // At 0% no reached bar is drawn, so the label starts at the left padding with no leading
        // gap.
        float textStart = reachedEnd > left ? reachedEnd + textOffset : left;
        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the text's midpoint sits on centerY.
        float textBaseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, textStart, textBaseline, textPaint);

        float unreachedStart = textStart + textWidth + textOffset;
        // Skipped when the label already reaches the right edge, as it does at 100% where the
        // reached bar fills the available space.
        if (unreachedStart < right) {
            canvas.drawRect(unreachedStart, centerY - barHeight / 2, right, centerY + barHeight / 2, unreachedPaint);
        }
    }
}
