// Stand-in for AMap search com.amap.api.services.core.PoiItem: one place found by PoiSearch.
package com.amap.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An immutable place holding its name, type, province, city, district, street address and point.
 * It parcels the six strings in field order and then the point through writeParcelable, and
 * CREATOR reads them back in that order, loading the point with LatLonPoint's class loader.
 */
public class PoiItem implements Parcelable {

    private final String title;
    private final String typeDes;
    private final String provinceName;
    private final String cityName;
    private final String adName;
    private final String snippet;
    private final LatLonPoint latLonPoint;

    public PoiItem(String title, String typeDes, String provinceName, String cityName, String adName,
                   String snippet, LatLonPoint latLonPoint) {
        this.title = title;
        this.typeDes = typeDes;
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.adName = adName;
        this.snippet = snippet;
        this.latLonPoint = latLonPoint;
    }

    public String getTitle() {
        return title;
    }

    public String getTypeDes() {
        return typeDes;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAdName() {
        return adName;
    }

    /** The street address. */
    public String getSnippet() {
        return snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(typeDes);
        dest.writeString(provinceName);
        dest.writeString(cityName);
        dest.writeString(adName);
        dest.writeString(snippet);
        dest.writeParcelable(latLonPoint, flags);
    }

    public static final Creator<PoiItem> CREATOR = new Creator<PoiItem>() {
        @Override
        public PoiItem createFromParcel(Parcel in) {
            return new PoiItem(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readParcelable(LatLonPoint.class.getClassLoader()));
        }

        @Override
        public PoiItem[] newArray(int size) {
            return new PoiItem[size];
        }
    };
}
