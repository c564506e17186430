/*
 * Converts a GarroviaDevice record into this subclass through one static factory. The class adds
 * no instance state of its own.
 */
package com.garrovia.hanfangbio.data.bean;

/**
 * Model subclass filled from a GarroviaDevice by the copy method below.
 */
public class HopesGoldBean extends GarroviaDevice {
    /**
     * Copies the same fields as the H02A1Bean copy, including payStatus and duration, so the two
     * results hold equal values for the same source. tranformCode, useDays, deviceType and result
     * are left at their defaults.
     */
    public static HopesGoldBean copyFromGarroviaDevice(GarroviaDevice garroviaDevice) {
        if (null != garroviaDevice) {
            HopesGoldBean hopesDeviceBean = new HopesGoldBean();
            // getAuth_time_count never returns null, so a source whose count is unset produces a
            // bean that stores 0.
            hopesDeviceBean.setAuth_time_count(garroviaDevice.getAuth_time_count());
            hopesDeviceBean.setAuthPhoneNumber(garroviaDevice.getAuthPhoneNumber());
            hopesDeviceBean.setBluetoothAddress(garroviaDevice.getBluetoothAddress());
            hopesDeviceBean.setCityInfo(garroviaDevice.getCityInfo());
            hopesDeviceBean.setLatitude(garroviaDevice.getLatitude());
            hopesDeviceBean.setMcu_id(garroviaDevice.getMcu_id());
            hopesDeviceBean.setPhoneInfo(garroviaDevice.getPhoneInfo());
            hopesDeviceBean.setTrustUser(garroviaDevice.getTrustUser());
            hopesDeviceBean.setFactoryDate(garroviaDevice.getFactoryDate());
            hopesDeviceBean.setCountry(garroviaDevice.getCountry());

            hopesDeviceBean.setProvince(garroviaDevice.getProvince());
            hopesDeviceBean.setCity(garroviaDevice.getCity());
            hopesDeviceBean.setAddress(garroviaDevice.getAddress());
            hopesDeviceBean.setDistrict(garroviaDevice.getDistrict());

            hopesDeviceBean.setLatitude(garroviaDevice.getLatitude());
            hopesDeviceBean.setLongitude(garroviaDevice.getLongitude());
            hopesDeviceBean.setVersion(garroviaDevice.getVersion());
            hopesDeviceBean.setPayStatus(garroviaDevice.isPayStatus());
            hopesDeviceBean.setDuration(garroviaDevice.getDuration());

            return hopesDeviceBean;
        }
        // This line is reached only for a null source, and callers get null rather than an empty
        // bean.
        return null;
    }
}
