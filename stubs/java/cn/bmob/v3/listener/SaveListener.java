package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

/**
 * Stand-in for the Bmob SDK's SaveListener: answered on the main thread; e is null on success.
 */
public abstract class SaveListener<T> {
    public abstract void done(T result, BmobException e);
}
