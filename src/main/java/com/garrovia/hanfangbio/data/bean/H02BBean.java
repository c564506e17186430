/*
 * Creates an H02BBean that holds a subset of a GarroviaDevice's fields.
 */
package com.garrovia.hanfangbio.data.bean;

/**
 * Model subclass filled from a GarroviaDevice by the copy method below.
 */
public class H02BBean extends GarroviaDevice {
    /**
     * Copies the same seven fields as the H02ABean copy: the auth count (with null read as 0),
     * owner number, Bluetooth address, city info, latitude, MCU id and phone info. The rest stay
     * unset, and a null input returns null.
     */
    public static H02BBean copyFromGarroviaDevice(GarroviaDevice garroviaDevice) {
        if (null != garroviaDevice) {
            H02BBean bean = new H02BBean();
            bean.setAuth_time_count(garroviaDevice.getAuth_time_count());
            bean.setAuthPhoneNumber(garroviaDevice.getAuthPhoneNumber());
            bean.setBluetoothAddress(garroviaDevice.getBluetoothAddress());
            bean.setCityInfo(garroviaDevice.getCityInfo());
            bean.setLatitude(garroviaDevice.getLatitude());
            bean.setMcu_id(garroviaDevice.getMcu_id());
            bean.setPhoneInfo(garroviaDevice.getPhoneInfo());
            return bean;
        }
        return null;
    }
}
