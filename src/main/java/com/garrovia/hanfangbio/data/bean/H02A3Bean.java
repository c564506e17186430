package com.garrovia.hanfangbio.data.bean;

/**
 * Model subclass filled from a GarroviaDevice by the copy method below.
 */
public class H02A3Bean extends GarroviaDevice{
    /**
     * Returns null for null input. Unlike H02A1Bean it skips payStatus and duration, which stay
     * false and 0, as well as tranformCode, useDays, deviceType and result.
     */
    public static H02A3Bean copyFromGarroviaDevice(GarroviaDevice garroviaDevice) {
        if (null != garroviaDevice) {
            H02A3Bean hopesDeviceBean = new H02A3Bean();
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
            return hopesDeviceBean;
        }
        return null;
    }

}
