/*
 * Creates an H02A3Bean from a GarroviaDevice, or returns null when given null.
 */
package com.garrovia.hanfangbio.data.bean;

/**
 * Model subclass filled from a GarroviaDevice by the copy method below.
 */
public class H02A3Bean extends GarroviaDevice{
    /**
     * Copies the same fields as the H02A1Bean copy except payStatus and duration, which stay false
     * and 0. tranformCode, useDays, deviceType and result are not copied either. A source with a
     * null auth count yields a bean holding 0.
     */
    public static H02A3Bean copyFromGarroviaDevice(GarroviaDevice garroviaDevice) {
        // A null input skips allocation and returns null, so callers must check the result.
        if (null != garroviaDevice) {
            H02A3Bean bean = new H02A3Bean();
            bean.setAuth_time_count(garroviaDevice.getAuth_time_count());
            bean.setAuthPhoneNumber(garroviaDevice.getAuthPhoneNumber());
            bean.setBluetoothAddress(garroviaDevice.getBluetoothAddress());
            bean.setCityInfo(garroviaDevice.getCityInfo());
            bean.setLatitude(garroviaDevice.getLatitude());
            bean.setMcu_id(garroviaDevice.getMcu_id());
            bean.setPhoneInfo(garroviaDevice.getPhoneInfo());
            bean.setTrustUser(garroviaDevice.getTrustUser());
            bean.setFactoryDate(garroviaDevice.getFactoryDate());

            bean.setCountry(garroviaDevice.getCountry());

            bean.setProvince(garroviaDevice.getProvince());
            bean.setCity(garroviaDevice.getCity());
            bean.setAddress(garroviaDevice.getAddress());
            bean.setDistrict(garroviaDevice.getDistrict());

            bean.setLatitude(garroviaDevice.getLatitude());
            bean.setLongitude(garroviaDevice.getLongitude());
            bean.setVersion(garroviaDevice.getVersion());
            return bean;
        }
        return null;
    }

}
