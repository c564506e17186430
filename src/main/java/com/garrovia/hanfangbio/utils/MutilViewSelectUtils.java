package com.garrovia.hanfangbio.utils;

import android.view.View;

/**
 * Keeps which one of several function buttons is selected. Each select reports the previously
 * selected index (-1 when there was none) and the new one to the listener; selecting the same
 * index again reports it as both.
 */
public class MutilViewSelectUtils {

    /**
     * Index selected before the current one. Before the first select it is 0, the button selected
     * by default.
     */
    private int lastSelectIndex = 0;
    /**
     * -1 until the first select.
     */
    private int currentSelectIndex = -1;

    private OnFuncButtonClick mOnFuncButtonClick;

    public void setOnFuncButtonClickListener(OnFuncButtonClick onFuncButtonClick) {
        mOnFuncButtonClick = onFuncButtonClick;
    }

    public void select(int index) {
        lastSelectIndex = currentSelectIndex;
        currentSelectIndex = index;
        if (mOnFuncButtonClick != null) {
            mOnFuncButtonClick.onClick(lastSelectIndex, currentSelectIndex, null);
        }
    }

    public int getLastSelectView() {
        return lastSelectIndex;
    }

    public int getCurrentSelectIndex() {
        return currentSelectIndex;
    }

    public interface OnFuncButtonClick {
        /**
         * @param resetIndex  上一次选中的按钮，-1 表示没有
         * @param selectIndex 当下选中的按钮
         * @param view        未使用，总是 null
         */
        void onClick(int resetIndex, int selectIndex, View view);
    }
}
