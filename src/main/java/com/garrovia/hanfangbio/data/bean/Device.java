/*
 * Record of one scan result: name, MAC address and signal strength fixed at construction. There
 * are no setters, so they cannot change afterwards.
 */
package com.garrovia.hanfangbio.data.bean;

/**
 * 扫描到的蓝牙设备：名称、MAC 地址和信号强度。The name may be null for devices that do not
 * advertise one.
 */
public class Device {
    private String deviceName;
    private String macAddress;
    /**
     * Received signal strength as reported by the Bluetooth scan, in dBm; values nearer zero mean
     * a stronger signal.
     */
    private int rssi;

    public Device(String deviceName, String macAddress, int rssi) {
        this.deviceName = deviceName;
        this.macAddress = macAddress;
        this.rssi = rssi;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public String toString() {
        // Text for logs only; a null name prints as 'null'.
        return "Device{" +
                "deviceName='" + deviceName + '\'' +
                ", macAddress='" + macAddress + '\'' +
                ", rssi=" + rssi +
                '}';
    }
}
