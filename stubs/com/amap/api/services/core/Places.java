// Part of the AMap search stand-in (no counterpart in the real SDK): the small places file that PoiSearch and
// GeocodeSearch search instead of AMap's servers. One place a line: name|type|province|city|district|address|lat|lon
// (GCJ-02); lines starting with # are comments. Read from stubs/com/amap/api/services/places.txt under the
// working directory; an unreadable file gives no places.
package com.amap.api.services.core;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class Places {

    private static final String PATH = "stubs/com/amap/api/services/places.txt";

    private Places() {
    }

    public static List<PoiItem> load() {
        List<PoiItem> places = new ArrayList<>();
        List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get(PATH), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return places;
        }
        for (String line : lines) {
            String[] f = line.trim().split("\\|", -1);
            if (line.trim().startsWith("#") || f.length < 8) {
                continue;
            }
            try {
                places.add(new PoiItem(f[0], f[1], f[2], f[3], f[4], f[5],
                        new LatLonPoint(Double.parseDouble(f[6]), Double.parseDouble(f[7]))));
            } catch (NumberFormatException e) {
                // a line with bad coordinates is skipped
            }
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
