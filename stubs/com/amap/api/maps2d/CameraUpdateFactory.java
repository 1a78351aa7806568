// Stand-in for AMap maps2d com.amap.api.maps2d.CameraUpdateFactory.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;

/**
 * Only zoomTo and newCameraPosition exist here; AMap also has newLatLng and zoomIn.
 */
public final class CameraUpdateFactory {

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, Math.max(3f, Math.min(zoom, 19f)));
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position, null);
    }
}
