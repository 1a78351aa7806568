/*
 * Shows the user's devices as markers on an AMap 2D map and tracks the city the user is in.
 * onCreate starts getDeviceThread, whose reply goes through handler to DataDeal, which rebuilds
 * deviceList. drawMarker then replaces the markers and fills markerMap, so a marker tap can find
 * its DevicePlace. Location fixes are reverse-geocoded into currentCity, which is handed to the
 * region search, and a place chosen there moves the camera. The MapView must hear of each
 * lifecycle step, which the onResume, onPause, onSaveInstanceState and onDestroy overrides pass
 * on.
 */
package com.pelvolix.mobo2;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.DevicePlace;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Map of the user's devices. Command X<passString>@<user> on the 9002 base; reply X1 + records
 * "@", each the DevicePlace fields joined by "," (X0: none). The region search
 * (MapReginalSearchActivity) picks the place to centre on.
 */
public class MapActivity extends AppCompatActivity {
    /**
     * REGION_CODE is for the region search result, LOCATION_CODE for the permission request.
     */
    private static final int REGION_CODE = 1;
    private static final int LOCATION_CODE = 2;
    private final int FIND_FINISH = 1;
    private final int FIND_ERROR = 2;
    private final int CONN_ERROR = 3;

    private CURRENTUSER currentuser;
    private String urlstr;
    private MapView mapView;
    private AMap aMap;
    private ProgressBar progressBar;
    /**
     * Null until the first reverse geocode succeeds, so an early region search receives null.
     */
    private String currentCity;
    private List<DevicePlace> deviceList = new ArrayList<DevicePlace>();
    /**
     * Keyed by object identity, so a lookup finds only the exact Marker instance stored by
     * drawMarker.
     */
    private Map<Marker, DevicePlace> markerMap = new IdentityHashMap<Marker, DevicePlace>();

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressBar.setVisibility(View.GONE);
            switch (msg.what) {
                case FIND_FINISH:
                    // msg.obj is the reply without its X1 prefix.
                    DataDeal((String) msg.obj);
                    break;
                case FIND_ERROR:
                    // Also shown for an X1 reply with nothing after it, not just for X0.
                    Toast.makeText(MapActivity.this, R.string.no_matching_equipment, Toast.LENGTH_LONG).show();
                    break;
                case CONN_ERROR:
                    Toast.makeText(MapActivity.this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.map_title);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        currentuser = (CURRENTUSER) getIntent().getSerializableExtra("CURRENTUSER");
        urlstr = currentuser.getUrlString();

        mapView = (MapView) findViewById(R.id.mapview_Map);
        // The MapView needs the saved state passed here before getMap is used.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        progressBar = (ProgressBar) findViewById(R.id.progressBar_Map);
        TextView regionText = (TextView) findViewById(R.id.region_Map);
        regionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MapActivity.this, MapReginalSearchActivity.class);
                intent.putExtra("city", currentCity);
                startActivityForResult(intent, REGION_CODE);
            }
        });
        initMap();

        progressBar.setVisibility(View.VISIBLE);
        // The device fetch starts at once, in parallel with location setup.
        new getDeviceThread("X" + currentuser.getPassStrings() + "@" + currentuser.getUserName()).start();
    }

    private void initMap() {
        // Starts zoomed far out; drawMarker later zooms to 10 on the first device.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(5));
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                DevicePlace place = markerMap.get(marker);
                if (place != null) {
                    showInfoDialog(place);
                }
                // Returning true marks the tap as handled, so the map's own marker-tap handling
                // does not run. Markers not in markerMap are ignored.
                return true;
            }
        });
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                try {
                    // Runs on every location fix, so currentCity follows the user.
                    reGeoCode(location);
                } catch (AMapException e) {
                    e.printStackTrace();
                }
            }
        });
        // Below Android 6 the permission is granted at install, so location is enabled directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_CODE);
        } else {
            enableLocation();
        }
    }

    private void enableLocation() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(6);
        // 5000 ms between location fixes, and each fix triggers reGeoCode.
        myLocationStyle.interval(5000);
        myLocationStyle.showMyLocation(true);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If the user denies, location stays off, no geocoding runs and currentCity stays null.
        if (requestCode == LOCATION_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            enableLocation();
        }
    }

    // The city of the own position is what the region search searches in.
    private void reGeoCode(Location location) throws AMapException {
        // A new search object is made for each fix, and its result arrives later on the listener.
        GeocodeSearch geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                // A failed search keeps the previous city.
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    currentCity = regeocodeResult.getRegeocodeAddress().getCity();
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
            }
        });
        LatLonPoint llp = new LatLonPoint(location.getLatitude(), location.getLongitude());
        // Searches within 200 metres of the fix, in AMap's coordinate system.
        geocodeSearch.getFromLocationAsyn(new RegeocodeQuery(llp, 200, GeocodeSearch.AMAP));
    }

    private void DataDeal(String line) {
        StringDeal stringDeal = new StringDeal();
        // The reply is split into records first, then each record into fields, which
        // initDecicePlace maps onto the DevicePlace.
        String[] records = stringDeal.stringSeparation(line);
        // Cleared before refilling, so a second reply replaces the list instead of adding to it.
        deviceList.clear();
        for (int i = 0; i < records.length; i++) {
            DevicePlace place = new DevicePlace();
            place.initDecicePlace(stringDeal.minorstringSeparation(records[i]));
            deviceList.add(place);
        }
        drawMarker();
    }

    private void drawMarker() {
        // Removes every overlay before redrawing, so the old markers and their keys in markerMap
        // go together.
        aMap.clear();
        markerMap.clear();
        LatLng first = null;
        for (DevicePlace place : deviceList) {
            // 0,0 counts as "no position": such devices stay in deviceList but get no marker.
            if (place.latitude == 0.0 && place.longitude == 0.0) {
                continue;
            }
            LatLng latLng = new LatLng(place.latitude, place.longitude);
            Marker marker = aMap.addMarker(new MarkerOptions().position(latLng));
            marker.setTitle(place.company);
            marker.setSnippet(place.type + " " + place.status);
            markerMap.put(marker, place);
            // The camera goes to the first placed device in list order at zoom 10. With no placed
            // device the camera does not move.
            if (first == null) {
                first = latLng;
            }
        }
        if (first != null) {
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(first, 10, 0, 0)));
        }
    }

    private void showInfoDialog(DevicePlace place) {
        // The seven values fill the placeholders of map_device_info in this order, so reordering
        // here changes the text.
        String message = getString(R.string.map_device_info, place.ID, place.type, place.status,
                place.address, place.contacter, place.contactPhone, place.update);
        new AlertDialog.Builder(this)
                .setTitle(place.company)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REGION_CODE && resultCode == RESULT_OK && data != null) {
            PoiItem poi = data.getParcelableExtra("poi");
            // A POI without coordinates is ignored.
            if (poi != null && poi.getLatLonPoint() != null) {
                LatLng latLng = new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude());
                // Zoom 12, closer than the zoom 10 used for devices.
                aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 12, 0, 0)));
            }
        }
    }

    public class getDeviceThread extends Thread {
        String URLSTR, line;

        public getDeviceThread(String command) {
            URLSTR = urlstr + "command=" + command;
            Log.d("map", URLSTR);
        }

        @Override
        public void run() {
            super.run();
            Message msg = Message.obtain();
            HttpURLConnection connection = null;
            BufferedReader reader = null;
            try {
                connection = (HttpURLConnection) new URL(URLSTR).openConnection();
                connection.setConnectTimeout(10000);
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                line = reader.readLine();
                // X1 with nothing after it counts as no devices. A null or one-character reply
                // throws and becomes CONN_ERROR.
                if (line.substring(0, 2).equals("X1") && line.length() > 2) {
                    msg.what = FIND_FINISH;
                    msg.obj = line.substring(2);
                } else {
                    msg.what = FIND_ERROR;
                }
            } catch (Exception e) {
                msg.what = CONN_ERROR;
                e.printStackTrace();
            } finally {
                // Closed in finally, so the reader is released on success and failure alike.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwarding each lifecycle call lets the MapView start, pause and release its rendering
        // along with the activity.
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the map's own state, which onCreate later passes back to mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the map.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
