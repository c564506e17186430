/*
 * Plain holder wrapping one list of DeviceTime entries. Unlike the other beans it is not a Bmob
 * SDK object, and the list is null until set.
 */
package com.garrovia.hanfangbio.data.bean;

import java.util.List;

public class HFDeviceTimes {
    private List<DeviceTime> devices;

    public List<DeviceTime> getDevices() {
        return devices;
    }

    public void setDevices(List<DeviceTime> devices) {
        this.devices = devices;
    }

    @Override
    public String toString() {
        return "HFDeviceTimes{" +
                "devices=" + devices +
                '}';
    }
}
