// Stand-in for AMap search com.amap.api.services.geocoder.RegeocodeAddress: the named area around a point.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {

    private final String city;

    RegeocodeAddress(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}
