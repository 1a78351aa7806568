// Stand-in for AMap maps2d com.amap.api.maps2d.model.MyLocationStyle: how the phone's own position is shown and followed.
package com.amap.api.maps2d.model;

/**
 * Holds the own-location dot's follow mode, interval, visibility, colours and icon through chained
 * setters that return this; nothing here locates or draws.
 */
public class MyLocationStyle {

    private int myLocationType = 1;
    private long interval = 2000;
    private boolean showMyLocation = true;
    private int radiusFillColor = 0x330000ff;
    private int strokeColor = 0xff0000ff;
    private BitmapDescriptor myLocationIcon;

    /** 1 moves the camera to the first fix; 2, 3 and 4 follow every fix; other types leave the camera. */
    public MyLocationStyle myLocationType(int type) {
        myLocationType = type;
        return this;
    }

    public MyLocationStyle interval(long millis) {
        interval = millis;
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        showMyLocation = show;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        radiusFillColor = color;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        myLocationIcon = icon;
        return this;
    }

    public int getMyLocationType() {
        return myLocationType;
    }

    public long getInterval() {
        return interval;
    }

    public boolean isMyLocationShowing() {
        return showMyLocation;
    }

    public int getRadiusFillColor() {
        return radiusFillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public BitmapDescriptor getMyLocationIcon() {
        return myLocationIcon;
    }
}
