/*
 * Describes one command to send: the command byte, an optional string payload or boseKey flag, a
 * timeout and a callback. None of the constructors set value, so it stays null until assigned.
 */
package com.garrovia.hanfangbio.services.event;

import com.garrovia.hanfangbio.services.callback.BaseCallback;

/**
 * 数据传输事件
 * */
public class TransferDataEvent {

    public byte cmd = -1;
    public boolean boseKey = false;
    public String data; //数据
    public byte[] value;
    public int timeout;
    public BaseCallback callback;

    public TransferDataEvent(byte cmd, int timeout, BaseCallback callback){
        this.cmd = cmd;
        this.timeout = timeout;
        this.callback = callback;
    }

    public TransferDataEvent(byte cmd, String data, int timeout, BaseCallback callback){
        this.cmd = cmd;
        this.data = data;
        this.timeout = timeout;
        this.callback = callback;
    }

    public TransferDataEvent(byte cmd, boolean boseKey, int timeout, BaseCallback callback){
        this.cmd = cmd;
        this.callback = callback;
        this.timeout = timeout;
        this.boseKey = boseKey;
    }

}
