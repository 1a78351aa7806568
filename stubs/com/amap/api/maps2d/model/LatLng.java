// Stand-in for AMap maps2d com.amap.api.maps2d.model.LatLng: a latitude/longitude pair (GCJ-02 on the map).
package com.amap.api.maps2d.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
        this.longitude = longitude;
    }
}
