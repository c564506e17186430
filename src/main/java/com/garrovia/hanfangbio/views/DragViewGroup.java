/*
 * Lets the user drag any child of this layout with a finger and reports a short tap on a child as
 * a click. Every touch is intercepted, so children never receive touch events directly. The down
 * event picks the first child, in index order, whose bounds contain the point and keeps it in
 * mDragView. Move events shift that child by layout offsets, up or cancel may undo the move if the
 * child ended at or past the display edges, and the click listener fires only for quick, small
 * gestures.
 */
package com.garrovia.hanfangbio.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

public class DragViewGroup extends FrameLayout {
    private static final String TAG = "DragViewGroup";
    private View mDragView;
    private int mSlop;
    private float mDownPointX;
    private float mDownPointY;
    private float mMoveY;
    private float mMoveX;
    private int deltaX;
    private int deltaY;
    private long downTimeMs;
    private OnClickListener mOnClickListener;
    private final int heightPixels;
    private final int widthPixels;

    public DragViewGroup(@NonNull Context context) {
        this(context, null);
    }

    public DragViewGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragViewGroup(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Minimum step, in pixels, a move must exceed before the child is shifted.
        mSlop = ViewConfiguration.getWindowTouchSlop();

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Display size in pixels, used as the edge limit for the check on release.
        heightPixels = displayMetrics.heightPixels;
        widthPixels = displayMetrics.widthPixels;

        Log.i("Touch", "heightPixels: " + heightPixels + " widthPixels: " + widthPixels);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Claiming all events here routes every gesture to onTouchEvent, where drags and clicks
        // are told apart.
        return true;
    }

    enum State {
        IDLE, DRAGGING
    }

    /**
     * Starts as null, which isPointOnViews treats the same as IDLE.
     */
    State mCurrentState;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false when no child is hit tells the framework this view does not want
                // the rest of the gesture, so no move or up events follow.
                if (isPointOnViews(event)
                ) {
                    mCurrentState = State.DRAGGING;
                    deltaX = deltaY = 0;
                    mMoveX = event.getX();
                    mMoveY = event.getY();

                    mDownPointX = mMoveX;
                    mDownPointY = mMoveY;

                    downTimeMs = System.currentTimeMillis();
                    return true;
                } else {
                    return false;
                }
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                // Deltas are measured from the last point at which the child was actually moved,
                // not from the previous event. For example, with a slop of 16, moves of 5, 10 and
                // then 18 pixels from that anchor leave the child still until the 18-pixel event,
                // which shifts it 18 pixels and resets the anchor.
                deltaX = (int) (x - mMoveX);
                deltaY = (int) (y - mMoveY);
                if (mCurrentState == State.DRAGGING && mDragView != null) {
                    if (Math.abs(deltaX) > mSlop || Math.abs(deltaY) > mSlop) {
                        ViewCompat.offsetLeftAndRight(mDragView, deltaX);
                        ViewCompat.offsetTopAndBottom(mDragView, deltaY);
                        mMoveX = event.getX();
                        mMoveY = event.getY();
                    }
                }
                // Move events outside a drag are still consumed.
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // At this point deltaX and deltaY hold the last move step, or zero if no move came
                // after the down.
                long deltaT =  System.currentTimeMillis() - downTimeMs;
                if(mDragView != null){
                    // getLeft and getTop are relative to this layout while widthPixels and
                    // heightPixels are the whole display, so the edge test lines up with the
                    // screen edges only when this layout fills the display from its top-left
                    // corner.
                    int currentWidth = mDragView.getWidth();
                    int currentHeight = mDragView.getHeight();
                    // Dragged past a screen edge: move the view back to where the drag started
                    if(mDragView.getLeft() <= 0 || mDragView.getLeft() + currentWidth >= widthPixels || mDragView.getTop() <= 0 || mDragView.getTop() + currentHeight >= heightPixels){
                        // The offset is the down position minus the release position, e.g. down at
                        // x 100 and release at x 160 gives -60, shifting the child 60 pixels left.
                        deltaX = (int) (mDownPointX - event.getX());
                        deltaY = (int) (mDownPointY - event.getY());
                        ViewCompat.offsetLeftAndRight(mDragView, deltaX);
                        ViewCompat.offsetTopAndBottom(mDragView, deltaY);
                    }
                }

                // mDragView is cleared here; onClick below receives the child the gesture began on.
                View dragView = mDragView;
                // mDragView is cleared only for a drag in progress, so the next down event must
                // pick a child again.
                if (mCurrentState == State.DRAGGING) {
                    mCurrentState = State.IDLE;
                    mDragView = null;
                }
                // A click needs a gesture of at most 200 ms whose deltaX and deltaY, either the
                // last move step or the snap-back offset, stay within 20 pixels each; returning
                // false then leaves the up event unconsumed.
                if(deltaT <= 200L && Math.abs(deltaX) <= 20 && Math.abs(deltaY) <= 20){
                    if(mOnClickListener != null){
                        mOnClickListener.onClick(dragView);
                    }
                    return false;
                }
                return true;
        }
        return true;
    }

    private boolean isPointOnViews(MotionEvent event) {
        boolean isInView = false;
        Rect hitRect = new Rect();
        // Bounds come from getX and getY, so they include offsets from earlier drags; the first
        // matching child in index order wins where children overlap.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            hitRect.set((int) child.getX(), (int) child.getY(), (int) child.getX() + child.getWidth(), (int) child.getY() + child.getHeight());
            if (hitRect.contains((int) event.getX(), (int) event.getY())) {
                isInView = true;
                mDragView = child;
                break;
            }
        }

        // mDragView is updated even when this returns false because a drag is already marked in
        // progress.
        if (isInView && mCurrentState != State.DRAGGING) {
            return true;
        }

        return false;
    }

    /**
     * Overloads rather than overrides View.setOnClickListener, because it takes the nested
     * listener type; the listener receives the touched child instead of this layout.
     */
    public void setOnClickListener(OnClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

    public interface OnClickListener{
        void onClick(View view);
    }
}
