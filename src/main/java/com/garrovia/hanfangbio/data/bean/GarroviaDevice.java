/*
 * Bmob SDK object describing one device record. It holds identifiers such as the MCU id and
 * Bluetooth address, owner and transfer data, location fields, factory date, type, result,
 * version, a payment flag and a duration. H02ABean, H02BBean, H02A1Bean, H02A3Bean and
 * HopesGoldBean all extend it, and their static copy methods read it through these getters. Every
 * getter and setter just reads or writes its field, except getAuth_time_count, which turns a null
 * count into 0.
 */
package com.garrovia.hanfangbio.data.bean;

import cn.bmob.v3.BmobObject;

public class GarroviaDevice extends BmobObject {
    private String tranformCode;  //转移码
    private String trustUser;     //被转移的授信用户
    /**
     * This is a boxed Integer, unlike duration below. It can be null, and getUseDays returns that
     * null unchanged.
     */
    private Integer useDays;         //使用天数
    private String mcu_id;
    private String bluetoothAddress;
    /**
     * This is boxed so the stored value can be absent. The getter maps that absence to 0.
     */
    private Integer auth_time_count;
    private String authPhoneNumber;     //所有者的号码
    private String phoneInfo;
    /**
     * Coordinates are kept as strings rather than numbers, so no range or format is checked here.
     */
    private String longitude;
    private String latitude;
    private String district;
    private String city;
    private String address;
    private String province;
    private String country;
    private String cityInfo;
    private String factoryDate;
    private String deviceType;    //设备型号
    private String result;    //检测结果
    private String version; // 设备版本
    /**
     * Primitive fields default to false and 0 when unset. A record without them cannot be told
     * apart from one that explicitly stored false or 0.
     */
    private boolean payStatus; //是否付款了
    private int duration; //使用时长

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isPayStatus() {
        return payStatus;
    }

    public void setPayStatus(boolean payStatus) {
        this.payStatus = payStatus;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }

    public String getFactoryDate() {
        return factoryDate;
    }

    public void setFactoryDate(String factoryDate) {
        this.factoryDate = factoryDate;
    }

    public String getBluetoothAddress() {
        return bluetoothAddress;
    }

    public void setBluetoothAddress(String bluetoothAddress) {
        this.bluetoothAddress = bluetoothAddress;
    }

    public String getMcu_id() {
        return mcu_id;
    }

    public void setMcu_id(String mcu_id) {
        this.mcu_id = mcu_id;
    }

    /**
     * Returns int rather than Integer. A null count gives 0; otherwise the stored value is
     * returned, so 5 gives 5. The copy methods pass this result to setAuth_time_count, so a null
     * count becomes a stored 0 in the copy.
     */
    public int getAuth_time_count() {
        return auth_time_count == null ? 0 : auth_time_count;
    }

    /**
     * Takes an Integer, so null is accepted here and is later read back as 0 by the getter.
     */
    public void setAuth_time_count(Integer auth_time_count) {
        this.auth_time_count = auth_time_count;
    }

    public String getTranformCode() {
        return tranformCode;
    }

    public void setTranformCode(String tranformCode) {
        this.tranformCode = tranformCode;
    }

    public String getTrustUser() {
        return trustUser;
    }

    public void setTrustUser(String trustUser) {
        this.trustUser = trustUser;
    }

    public Integer getUseDays() {
        return useDays;
    }

    public void setUseDays(Integer useDays) {
        this.useDays = useDays;
    }

    public String getPhoneInfo() {
        return phoneInfo;
    }

    public void setPhoneInfo(String phoneInfo) {
        this.phoneInfo = phoneInfo;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getCityInfo() {
        return cityInfo;
    }

    public void setCityInfo(String cityInfo) {
        this.cityInfo = cityInfo;
    }

    public String getAuthPhoneNumber() {
        return authPhoneNumber;
    }

    public void setAuthPhoneNumber(String authPhoneNumber) {
        this.authPhoneNumber = authPhoneNumber;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    @Override
    public String toString() {
        // Prints the stored auth_time_count directly, so a null count shows as null here even
        // though the getter reports 0. version, payStatus and duration are not printed.
        return "GarroviaDevice{" +
                "tranformCode='" + tranformCode + '\'' +
                ", trustUser='" + trustUser + '\'' +
                ", useDays=" + useDays +
                ", mcu_id='" + mcu_id + '\'' +
                ", bluetoothAddress='" + bluetoothAddress + '\'' +
                ", auth_time_count=" + auth_time_count +
                ", authPhoneNumber='" + authPhoneNumber + '\'' +
                ", phoneInfo='" + phoneInfo + '\'' +
                ", longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                ", district='" + district + '\'' +
                ", city='" + city + '\'' +
                ", address='" + address + '\'' +
                ", province='" + province + '\'' +
                ", country='" + country + '\'' +
                ", cityInfo='" + cityInfo + '\'' +
                ", factoryDate='" + factoryDate + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", result='" + result + '\'' +
                '}';
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceType() {
        return deviceType;
    }
}
