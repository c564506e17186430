/*
 * Creates an H02ABean that holds a subset of a GarroviaDevice's fields.
 */
package com.garrovia.hanfangbio.data.bean;

/**
 * Model subclass filled from a GarroviaDevice by the copy method below.
 */
public class H02ABean extends GarroviaDevice {
    /**
     * Copies only the auth count, owner number, Bluetooth address, city info, latitude, MCU id and
     * phone info. Longitude and every other field stay unset, and a null input returns null.
     */
    public static H02ABean copyFromGarroviaDevice(GarroviaDevice garroviaDevice) {
        if (null != garroviaDevice) {
           H02ABean bean = new H02ABean();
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
