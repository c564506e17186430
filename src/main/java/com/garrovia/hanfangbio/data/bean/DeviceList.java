/*
 * Bmob row recording which phone number uploaded which device Bluetooth address, and of what type.
 * BmobObject supplies the objectId and the save and update calls. Only plain getters and setters
 * are added, so nothing here checks the type against the two listed values.
 */
package com.garrovia.hanfangbio.data.bean;

import cn.bmob.v3.BmobObject;

/**
 * Bmob DeviceList 表：上传的设备蓝牙地址、上传人的手机号码和设备类型（"hopes1" 或 "h02a"）。
 */
public class DeviceList extends BmobObject {
    private String phoneNumber; //上传人的手机号码
    private String bluetoothAddress; //设备蓝牙地址
    private String deviceType; //设备类型

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getBluetoothAddress() {
        return bluetoothAddress;
    }

    public void setBluetoothAddress(String bluetoothAddress) {
        this.bluetoothAddress = bluetoothAddress;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public String toString() {
        // Text for logs; the inherited objectId is not included.
        return "DeviceList{" +
                "phoneNumber='" + phoneNumber + '\'' +
                ", bluetoothAddress='" + bluetoothAddress + '\'' +
                ", deviceType='" + deviceType + '\'' +
                '}';
    }
}
