/*
 * Result hooks for a sent command, each an empty default for subclasses to override.
 */
package com.garrovia.hanfangbio.services.callback;

public abstract class BaseCallback {
    public void onMatchResult(boolean result, String message){
        //子方法不去实现父方法不会报错，子类只需要实现自己要的方法
    };
    public void onWorking(){

    };

    public void onError(String message){

    };
}
