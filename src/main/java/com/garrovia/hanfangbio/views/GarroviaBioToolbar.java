/*
 * Builds a custom toolbar by inflating its own layout with a left icon, a centered title and a
 * right icon, then applies icons, title text, colour and size from XML attributes. Click listeners
 * on both icons forward to optional callbacks set later, and small setters change text and
 * visibility at run time.
 */
package com.garrovia.hanfangbio.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.appcompat.widget.TintTypedArray;
import androidx.core.content.ContextCompat;

import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.utils.UIUtils;

/**
 * @Desc 自定义ToolBar
 */

public class GarroviaBioToolbar extends Toolbar {

    private ImageView mIvLeft;
    private ImageView mIvRight;
    private TextView mMidTitle;

    private View mToolbarView;

    private OnLeftImageListener mOnLeftImageListener;
    private OnRightImageListener mOnRightImageListener;

    public GarroviaBioToolbar(Context context) {
        this(context, null);
    }

    public GarroviaBioToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors pass through here; initView must run before the attributes are
     * read, because every setter below does nothing while its target view is still null.
     */
    public GarroviaBioToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

        // Reads the GarroviaBioToolbar styleable with defStyleAttr as the default style; the array
        // must be recycled once all values are taken.
        TintTypedArray tintTypedArray = TintTypedArray.obtainStyledAttributes(getContext(), attrs, R.styleable.GarroviaBioToolbar, defStyleAttr, 0);

        setLeftImage(tintTypedArray.getDrawable(R.styleable.GarroviaBioToolbar_leftImage));//获取XML中设置的图标
        setRightImage(tintTypedArray.getDrawable(R.styleable.GarroviaBioToolbar_rightImage));//获取XML中设置的图标
        setMidText(tintTypedArray.getString(R.styleable.GarroviaBioToolbar_midText));//获取Title
        setMidColor(tintTypedArray.getColor(R.styleable.GarroviaBioToolbar_midColor, ContextCompat.getColor(context, R.color.white)));//获取Title颜色
        // When midSize is absent the default is 16dp turned into pixels, for example 48px at
        // density 3.0, which matches the pixel unit used by setMidTextSize.
        setMidTextSize(tintTypedArray.getDimension(R.styleable.GarroviaBioToolbar_midSize, UIUtils.convertDpToPixel(16, context)));//获取Title文字大小

        tintTypedArray.recycle();//回收

    }

    /**
     * 设置文字大小
     *
     * @param size 文字大小
     */
    public void setMidTextSize(float size) {
        // Uses COMPLEX_UNIT_PX because the size arrives in pixels from getDimension or the dp
        // conversion; passing sp here would scale it twice.
        if (mMidTitle != null) mMidTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * 设置文字颜色
     *
     * @param color 设置颜色
     */
    public void setMidColor(int color) {
        if (mMidTitle != null) mMidTitle.setTextColor(color);

    }

    /**
     * 设置中间文字
     *
     * @param text 中间文字
     */
    public void setMidText(String text) {
        if (mMidTitle != null) {
            // A null or empty title becomes a single space, and the title is then always made
            // visible, even if setMidTitleGone was called earlier.
            text = TextUtils.isEmpty(text) ? " " : text;
            mMidTitle.setText(text);
            setMidTitleVisiable();
        }
    }

    /**
     * 设置右边图标
     *
     * @param drawable 在XML中设置Toolbar右边需要用到的图标样式
     */
    public void setRightImage(Drawable drawable) {
        // A null drawable is ignored and leaves the icon's current image and visibility untouched,
        // so a missing rightImage attribute keeps the layout's default state.
        if (drawable != null && mIvRight != null) {
            mIvRight.setImageDrawable(drawable);
            setRightImageVisiable();
        }
    }

    /**
     * 设置左边图标
     *
     * @param drawable 在XML中设置Toolbar左边需要用到的图标样式
     */
    public void setLeftImage(Drawable drawable) {
        if (drawable != null && mIvLeft != null) {
            mIvLeft.setImageDrawable(drawable);
            setLeftImageVisiable();
        }
    }


    /**
     * 设置右边图标可见
     */
    public void setRightImageVisiable() {
        if (mIvRight != null) mIvRight.setVisibility(VISIBLE);
    }

    public void setRightImageGone() {
        // Uses INVISIBLE, so the icon keeps its space and the title does not move, unlike
        // setMidTitleGone, which uses GONE.
        if (mIvRight != null) mIvRight.setVisibility(INVISIBLE);
    }

    /**
     * 设置左边图标可见
     */
    public void setLeftImageVisiable() {
        if (mIvLeft != null) mIvLeft.setVisibility(VISIBLE);
    }

    public void setLeftImageGone() {
        if (mIvLeft != null) mIvLeft.setVisibility(INVISIBLE);
    }


    /**
     * 中间Title可见
     */
    public void setMidTitleVisiable() {
        if (mMidTitle != null) mMidTitle.setVisibility(VISIBLE);
    }

    public void setMidTitleGone() {
        if (mMidTitle != null) mMidTitle.setVisibility(GONE);
    }

    public int getMidTitleVisiable() {
        // Returns one of the View visibility constants and needs initView to have run first.
        return mMidTitle.getVisibility();
    }

    public ImageView getmIvRight() {
        return mIvRight;
    }

    private void initView(Context context) {
        // Inflated without a parent, so the root's own layout params are dropped and the
        // MATCH_PARENT params in addView below apply instead.
        mToolbarView = LayoutInflater.from(context).inflate(R.layout.hanfangbio_toolbar, null);

        mIvLeft = mToolbarView.findViewById(R.id.iv_left);
        mMidTitle = mToolbarView.findViewById(R.id.tv_title);
        mIvRight = mToolbarView.findViewById(R.id.iv_right);

        // The listener field is read at click time, so a listener can be set before or after
        // inflation; while it is null, clicks do nothing.
        mIvLeft.setOnClickListener(v -> {
            if (mOnLeftImageListener != null) {
                mOnLeftImageListener.onLeftImageClick(v);
            }
        });

        mIvRight.setOnClickListener(v -> {
            if (mOnRightImageListener != null) {
                mOnRightImageListener.onRightImageClick(v);
            }
        });

        addView(mToolbarView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnLeftImageListener(OnLeftImageListener onLeftImageListener) {
        mOnLeftImageListener = onLeftImageListener;
    }

    public void setOnRightImageListener(OnRightImageListener onRightImageListener) {
        mOnRightImageListener = onRightImageListener;
    }

    public interface OnLeftImageListener {
        void onLeftImageClick(View v);
    }

    public interface OnRightImageListener {
        void onRightImageClick(View v);
    }

}
