// Stand-in for AMap search com.amap.api.services.geocoder.RegeocodeQuery: a point to name (the radius and the
// datum are not needed to pick the nearest place of the places file).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    private final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }

    LatLonPoint getPoint() {
        return point;
    }
}
