package com.garrovia.hanfangbio.callback;

/**
 * 自定义一个弹窗的点击回调
 */
public interface DialogCallback {
    /**
     * 弹窗的确定点击回调
     * @param type
     * @param content
     */
    public void execute(Object type, Object content);

}
