package com.garrovia.hanfangbio.data.bean;

/**
 * Model subclass that carries the same fields as GarroviaDevice and is filled from one by the copy
 * method below.
 */
public class H02A1Bean extends GarroviaDevice{
    /**
     * Returns null for null input. tranformCode, useDays, deviceType and result are not copied, so
     * the new bean starts without them.
     */
    public static H02A1Bean copyFromGarroviaDevice(GarroviaDevice garroviaDevice) {
        if (null != garroviaDevice) {
            H02A1Bean hopesDeviceBean = new H02A1Bean();
            hopesDeviceBean.setAuth_time_count(garroviaDevice.getAuth_time_count());
            hopesDeviceBean.setAuthPhoneNumber(garroviaDevice.getAuthPhoneNumber());
            hopesDeviceBean.setBluetoothAddress(garroviaDevice.getBluetoothAddress());
            hopesDeviceBean.setCityInfo(garroviaDevice.getCityInfo());
            hopesDeviceBean.setLatitude(garroviaDevice.getLatitude());
            hopesDeviceBean.setMcu_id(garroviaDevice.getMcu_id());
            hopesDeviceBean.setPhoneInfo(garroviaDevice.getPhoneInfo());
            hopesDeviceBean.setTrustUser(garroviaDevice.getTrustUser());
            hopesDeviceBean.setCountry(garroviaDevice.getCountry());

            hopesDeviceBean.setProvince(garroviaDevice.getProvince());
            hopesDeviceBean.setCity(garroviaDevice.getCity());
            hopesDeviceBean.setAddress(garroviaDevice.getAddress());
            hopesDeviceBean.setDistrict(garroviaDevice.getDistrict());

            hopesDeviceBean.setLatitude(garroviaDevice.getLatitude());
            hopesDeviceBean.setLongitude(garroviaDevice.getLongitude());
            hopesDeviceBean.setVersion(garroviaDevice.getVersion());
            hopesDeviceBean.setFactoryDate(garroviaDevice.getFactoryDate());
            hopesDeviceBean.setPayStatus(garroviaDevice.isPayStatus());
            hopesDeviceBean.setDuration(garroviaDevice.getDuration());
            return hopesDeviceBean;
        }
        return null;
    }
}
