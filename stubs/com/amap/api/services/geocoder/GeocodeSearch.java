// Stand-in for AMap search com.amap.api.services.geocoder.GeocodeSearch: names a point after the nearest place of
// the places file (see core.Places) and calls the listener back on the main thread; no places gives an error code.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";

    // returned when the places file holds nothing to compare with
    private static final int CODE_NO_DATA = 1901;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        PoiItem nearest = null;
        double best = Double.MAX_VALUE;
        LatLonPoint point = query.getPoint();
        for (PoiItem p : Places.load()) {
            double d = point == null ? Double.MAX_VALUE : Places.distance(point, p.getLatLonPoint());
            if (d < best) {
                best = d;
                nearest = p;
            }
        }
        final RegeocodeResult result = nearest == null ? null : new RegeocodeResult(new RegeocodeAddress(nearest.getCityName()));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onRegeocodeSearched(result, result == null ? CODE_NO_DATA : AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}
