// Stand-in for AMap search com.amap.api.services.geocoder.GeocodeResult (address to point; never produced here).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
