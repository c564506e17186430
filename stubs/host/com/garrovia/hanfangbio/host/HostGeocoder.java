/*
 * Every reverse lookup gets one fixed Shenzhen address whatever the coordinates and max, unlike
 * Android's Geocoder, which looks them up.
 */
package com.garrovia.hanfangbio.host;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host stand-in for the phone's geocoder: every Geocoder answers with the address of the phone's place. */
@Implements(Geocoder.class)
public class HostGeocoder {
    @Implementation protected static boolean isPresent() { return true; }

    @Implementation protected List<Address> getFromLocation(double lat, double lon, int max) {
        Address a = new Address(Locale.CHINA);
        a.setCountryName("中国");
        a.setAdminArea("广东省");
        a.setLocality("深圳市");
        a.setSubLocality("福田区");
        a.setAddressLine(0, "广东省深圳市福田区");
        a.setLatitude(lat);
        a.setLongitude(lon);
        List<Address> list = new ArrayList<>();
        list.add(a);
        return list;
    }

    @Implementation(minSdk = 33)
    protected void getFromLocation(double lat, double lon, int max, Geocoder.GeocodeListener l) {
        l.onGeocode(getFromLocation(lat, lon, max));
    }
}
