// Stand-in for AMap maps2d com.amap.api.maps2d.model.MarkerOptions: what a new marker starts with.
package com.amap.api.maps2d.model;

public final class MarkerOptions {

    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
