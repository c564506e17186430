/*
 * Base for read plugins. hitCmd records a received reply in returnCmds and the flags, match
 * reports whether the sent command has its reply, and releaseResource resets them for the next
 * exchange.
 */
package com.garrovia.hanfangbio.services.plugins.read;

/**
 * 蓝牙数据读取插件
 */
public abstract class BasePlugin {

    public static final String TAG = "BasePlugin";

    /**
     * 存放需要返回的 命令包
     * */
    public byte[] returnCmds = null;
    public boolean match = false;
    public boolean working = false;
    public boolean error = false;
    public boolean clear = true;

    /**
     *  判断 插件是否适配 当前命令
     *  true 表示命中, false: 表示未命中
     * */
    public abstract boolean match(byte sendCmd, byte[] value);

    /**
     *  解析返回数据， 命令返回处理
     * */
    public abstract void hitCmd(byte[] value);




    /**
     * When clear is false, returnCmds survives the reset, so a multi-packet reply keeps its first
     * packet between packets.
     */
    public void releaseResource() {
        if (clear) {
            this.returnCmds = null;
        }
        this.working = false;
        this.error = false;
        this.match = false;
    }
}
