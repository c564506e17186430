package com.garrovia.hanfangbio.data.bean;

/**
 * Model subclass filled from a GarroviaDevice by the copy method below.
 */
public class H02BBean extends GarroviaDevice {
    /**
     * Returns null for null input. Copies only seven fields; longitude, address parts, version and
     * the rest stay unset.
     */
    public static H02BBean copyFromGarroviaDevice(GarroviaDevice garroviaDevice) {
        if (null != garroviaDevice) {
            H02BBean hopesDeviceBean = new H02BBean();
            hopesDeviceBean.setAuth_time_count(garroviaDevice.getAuth_time_count());
            hopesDeviceBean.setAuthPhoneNumber(garroviaDevice.getAuthPhoneNumber());
            hopesDeviceBean.setBluetoothAddress(garroviaDevice.getBluetoothAddress());
            hopesDeviceBean.setCityInfo(garroviaDevice.getCityInfo());
            hopesDeviceBean.setLatitude(garroviaDevice.getLatitude());
            hopesDeviceBean.setMcu_id(garroviaDevice.getMcu_id());
            hopesDeviceBean.setPhoneInfo(garroviaDevice.getPhoneInfo());
            return hopesDeviceBean;
        }
        return null;
    }
}
