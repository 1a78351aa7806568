// Stand-in for AMap maps2d com.amap.api.maps2d.AMap: keeps the markers, the camera and the listeners of a
// MapView, and takes the phone's own position from the framework's LocationManager.
package com.amap.api.maps2d;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap implements Marker.Owner {

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    // starts over Beijing, as the real map does
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f, 0f);
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private OnMyLocationChangeListener myLocationListener;
    private OnMarkerClickListener markerClickListener;
    private boolean myLocationEnabled;
    private boolean centeredOnce;
    private Location myLocation;

    private final LocationListener locationListener = this::onNewLocation;

    AMap(MapView view) {
        this.view = view;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
        if (myLocationEnabled) {
            // the interval may have changed
            setMyLocationEnabled(false);
            setMyLocationEnabled(true);
        }
        view.invalidate();
    }

    MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
        view.invalidate();
    }

    /** The stand-in moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    /** The markers now on the map, oldest first. */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    /** The last position reported by the LocationManager, or null. */
    public Location getMyLocation() {
        return myLocation;
    }

    /** Starts or stops location updates from the framework's GPS and network providers. */
    public void setMyLocationEnabled(boolean enabled) {
        LocationManager lm = (LocationManager) view.getContext().getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        if (lm == null || enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (!enabled) {
            lm.removeUpdates(locationListener);
            return;
        }
        centeredOnce = false;
        Location last = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (lm.getAllProviders().contains(provider)) {
                    lm.requestLocationUpdates(provider, myLocationStyle.getInterval(), 0f, locationListener,
                            Looper.getMainLooper());
                    Location l = lm.getLastKnownLocation(provider);
                    if (l != null && (last == null || l.getTime() > last.getTime())) {
                        last = l;
                    }
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no location permission or no such provider: the map shows no position
            }
        }
        if (last != null) {
            onNewLocation(last);
        }
    }

    private void onNewLocation(Location location) {
        myLocation = location;
        int type = myLocationStyle.getMyLocationType();
        boolean follow = type >= 2 && type <= 4;
        if (follow || (type == 1 && !centeredOnce)) {
            LatLng at = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
                    .coord(new LatLng(location.getLatitude(), location.getLongitude())).convert();
            camera = new CameraPosition(at, camera.zoom, camera.tilt, camera.bearing);
            centeredOnce = true;
        }
        view.invalidate();
        if (myLocationListener != null) {
            myLocationListener.onMyLocationChange(location);
        }
    }

    List<Marker> markers() {
        return markers;
    }

    // a tap on a marker: the listener decides; without one (or if it returns false) the info window opens
    void onMarkerTapped(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
    }

    @Override
    public void onMarkerChanged(Marker marker) {
        view.invalidate();
    }
}
