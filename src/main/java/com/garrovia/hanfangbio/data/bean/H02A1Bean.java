/*
 * Builds an H02A1Bean field by field from a GarroviaDevice, and returns null for a null input.
 */
package com.garrovia.hanfangbio.data.bean;

/**
 * Model subclass that carries the same fields as GarroviaDevice and is filled from one by the copy
 * method below.
 */
public class H02A1Bean extends GarroviaDevice{
    /**
     * Copies the owner number, auth count, Bluetooth address, MCU id, phone info, trust user, and
     * the location, version, factory date, payment and duration fields through the setters.
     * tranformCode, useDays, deviceType and result stay at their defaults, and no inherited
     * BmobObject field is set here. A null auth count in the source arrives as 0, because
     * getAuth_time_count has already mapped it.
     */
    public static H02A1Bean copyFromGarroviaDevice(GarroviaDevice garroviaDevice) {
        if (null != garroviaDevice) {
            H02A1Bean bean = new H02A1Bean();
            bean.setAuth_time_count(garroviaDevice.getAuth_time_count());
            bean.setAuthPhoneNumber(garroviaDevice.getAuthPhoneNumber());
            bean.setBluetoothAddress(garroviaDevice.getBluetoothAddress());
            bean.setCityInfo(garroviaDevice.getCityInfo());
            bean.setLatitude(garroviaDevice.getLatitude());
            bean.setMcu_id(garroviaDevice.getMcu_id());
            bean.setPhoneInfo(garroviaDevice.getPhoneInfo());
            bean.setTrustUser(garroviaDevice.getTrustUser());
            bean.setCountry(garroviaDevice.getCountry());

            bean.setProvince(garroviaDevice.getProvince());
            bean.setCity(garroviaDevice.getCity());
            bean.setAddress(garroviaDevice.getAddress());
            bean.setDistrict(garroviaDevice.getDistrict());

            bean.setLatitude(garroviaDevice.getLatitude());
            bean.setLongitude(garroviaDevice.getLongitude());
            bean.setVersion(garroviaDevice.getVersion());
            bean.setFactoryDate(garroviaDevice.getFactoryDate());
            bean.setPayStatus(garroviaDevice.isPayStatus());
            bean.setDuration(garroviaDevice.getDuration());
            return bean;
        }
        return null;
    }
}
