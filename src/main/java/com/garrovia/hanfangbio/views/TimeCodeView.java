/*
 * Composes an image off screen: the bean's bitmap is drawn at the top-left of a fixed 500x650 ARGB
 * canvas with its text centred under it. The result is returned and also kept so onDraw can paint
 * it, and clear drops both kept references.
 */
package com.garrovia.hanfangbio.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.garrovia.hanfangbio.data.bean.TimeCodeBean;

public class TimeCodeView extends View {
    private final TextPaint textPaint = new TextPaint();
    private Bitmap canvasBitmap;
    private Canvas myCanvas;

    public TimeCodeView(Context context) {
        this(context, null);
    }

    public TimeCodeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The 50 px size also decides how far the text baseline sits below the image.
        textPaint.setTextSize(50.0f);
        textPaint.setColor(Color.WHITE);
    }

    @Nullable
    public Bitmap generateTimeCode(@Nullable TimeCodeBean timeCodeBean) {
        // A null bean, a null bitmap or empty text each return null without touching the kept
        // bitmap.
        if (timeCodeBean == null) return null;
        Bitmap timeBitmap = timeCodeBean.timeBitmap;
        String content = timeCodeBean.text;
        if (timeBitmap == null) return null;
        if (TextUtils.isEmpty(content)) return null;

        // 创建画布 view 以外
        canvasBitmap = Bitmap.createBitmap(500, 650, Bitmap.Config.ARGB_8888);
        myCanvas = new Canvas(canvasBitmap);
        myCanvas.drawBitmap(timeBitmap, 0.0F, 0F, null);
        int qrWidth = timeBitmap.getWidth();
        int qrHeight = timeBitmap.getHeight();
        // Baseline y is image height + 15 + 50, e.g. a 400 px high image puts the text baseline at
        // 465.
        int text_y = qrHeight + 15 + 50;
        Rect textRect = new Rect();
        textPaint.getTextBounds(content, 0, content.length(), textRect);
        // Text is centred on the image width, not the canvas: a 400 px image with 200 px of text
        // gives x = 100; text wider than the image gives a negative x and is cut at the left.
        int text_x = (qrWidth - (textRect.right - textRect.left)) / 2;
        myCanvas.drawText(content, text_x, text_y, textPaint);
        // No redraw is requested here, so the view shows the new bitmap only on its next draw.
        return this.canvasBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.canvasBitmap != null)
            canvas.drawBitmap(this.canvasBitmap, 0F, 0F, null);
    }

    public void clear() {
        // Only the references are dropped; a bitmap already returned to a caller stays with that
        // caller.
        if (canvasBitmap != null) canvasBitmap = null;
        if (myCanvas != null) myCanvas = null;
    }
}
