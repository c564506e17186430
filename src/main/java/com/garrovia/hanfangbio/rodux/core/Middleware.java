package com.garrovia.hanfangbio.rodux.core;

public interface Middleware<A,S> {
    /**
     * Handed to each middleware; proceed passes the action onward, and getState gives the state
     * that results.
     */
    interface Chain <A,S> {
        Store<A,S> getStore();
        /**
         * 拿到当前的Action
         * @return Action
         */
        A getAction();
        /**
         * 继续执行过程
         *
         * @param action Action
         */
        void proceed(A action);
        //结束返回的State
        S getState();
    }
    //来自最外层Middleware的拦截。
    //这也是使用Middleware的地方
    void intercept(Chain<A,S> chain);
}
