/*
 * Pairs a received byte array with the read plugin that should parse it; the one-argument
 * constructor leaves plugin null.
 */
package com.garrovia.hanfangbio.services.event;

import com.garrovia.hanfangbio.services.plugins.read.BasePlugin;

/**
 * 数据传输事件
 * */
public class DataTransmissionEvent {

    public byte[] value;
    public BasePlugin plugin;

    public DataTransmissionEvent(byte[] value, BasePlugin plugin){
        this.value = value;
        this.plugin = plugin;
    }

    public DataTransmissionEvent(byte[] value){
        this.value = value;
    }


}
