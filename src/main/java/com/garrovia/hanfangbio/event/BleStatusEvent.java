/*
 * Holds one connection status code, set at construction and left as a public field.
 */
package com.garrovia.hanfangbio.event;

public class BleStatusEvent {
    public int connectStatus;

    public BleStatusEvent(int connectStatus) {
        this.connectStatus = connectStatus;
    }
}
