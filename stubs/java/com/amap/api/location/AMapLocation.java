package com.amap.api.location;

import android.location.Address;
import android.location.Location;

/**
 * Stand-in for AMap's AMapLocation: an Android Location plus the place names the Geocoder gave,
 * or an error code (0 means a fix).
 */
public class AMapLocation extends Location {
    private int errorCode;
    private String errorInfo = "success";
    private String country;
    private String province;
    private String city;
    private String district;
    private String address;

    AMapLocation(Location fix, Address place) {
        super(fix);
        if (place != null) {
            country = place.getCountryName();
            province = place.getAdminArea();
            city = place.getLocality();
            district = place.getSubLocality();
            address = place.getMaxAddressLineIndex() >= 0 ? place.getAddressLine(0) : null;
        }
    }

    /**
     * Failure results come only from this stub's Android-provider lookup, not from AMap's own
     * positioning service, so these codes arise only in the two cases locate checks.
     */
    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }
}
