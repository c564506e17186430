package com.garrovia.hanfangbio.data.bean;

import java.util.List;

/**
 * One entry of HFDeviceTimes: a device type and the time codes valid for it. Plain holder, not a
 * Bmob object; times is null until set.
 */
public class DeviceTime {
    private String type;
    private List<String> times;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getTimes() {
        return times;
    }

    public void setTimes(List<String> times) {
        this.times = times;
    }

    @Override
    public String toString() {
        return "DeviceTime{" +
                "type='" + type + '\'' +
                ", times=" + times +
                '}';
    }
}
