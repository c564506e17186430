/*
 * Draws a 1px light-grey line under each RecyclerView row except the last. getItemOffsets reserves
 * that 1px below each such row so rows don't cover it, and onDraw paints the line into the gap for
 * each child currently attached. Both use the same test (a known adapter position that is not the
 * last item), so reserved space and drawn lines stay in step.
 */
package com.garrovia.hanfangbio.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表分割线：每一行下方画一条 1px 的灰线，最后一行除外。Meant for a vertical LinearLayoutManager.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int DIVIDER_HEIGHT = 1;
    private final Paint mPaint = new Paint();

    public SimpleDividerItemDecoration(Context context) {
        // Opaque light grey: the leading FF is the alpha byte of the ARGB hex string.
        mPaint.setColor(Color.parseColor("#FFDDDDDD"));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Example: with 5 items, positions 0 to 3 get a 1px bottom offset and position 4 gets
        // none. A child with NO_POSITION, such as one being removed, also gets none.
        if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, DIVIDER_HEIGHT);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        // The line spans the list's inner width between its left and right padding, not each
        // child's own bounds.
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // This is the same test as in getItemOffsets, so a line is drawn only where a gap was
            // reserved.
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts just past the child's bottom margin, which is where the reserved 1px
            // offset begins.
            int top = child.getBottom() + params.bottomMargin;
            c.drawRect(left, top, right, top + DIVIDER_HEIGHT, mPaint);
        }
    }
}
