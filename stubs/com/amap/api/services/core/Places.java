// Part of the AMap search stand-in (no counterpart in the real SDK): the small places file that PoiSearch and
// GeocodeSearch search instead of AMap's servers. One place a line: name|type|province|city|district|address|lat|lon
// (GCJ-02); lines starting with # are comments. Read from the path in the system property amap.places, else
// stubs/com/amap/api/services/places.txt under the working directory; an unreadable file gives no places.
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Places {

    public static final String DEFAULT_PATH = "stubs/com/amap/api/services/places.txt";

    private Places() {
    }

    public static List<PoiItem> load() {
        List<PoiItem> places = new ArrayList<>();
        File file = new File(System.getProperty("amap.places", DEFAULT_PATH));
        if (!file.isFile()) {
            return places;
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|", -1);
                if (f.length < 8) {
                    continue;
                }
                try {
                    places.add(new PoiItem(f[0], f[1], f[2], f[3], f[4], f[5],
                            new LatLonPoint(Double.parseDouble(f[6]), Double.parseDouble(f[7]))));
                } catch (NumberFormatException e) {
                    // a line with bad coordinates is skipped
                }
            }
        } catch (IOException e) {
            // unreadable: whatever was read so far
        }
        return places;
    }

    /** Distance in metres between two points. */
    public static double distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000.0 * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }
}
