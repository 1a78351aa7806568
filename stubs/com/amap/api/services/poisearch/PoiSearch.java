// Stand-in for AMap search com.amap.api.services.poisearch.PoiSearch: searches the places file (see core.Places)
// for the keyword within the query's types and city, and calls the listener back on the main thread.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

/**
 * Filters the places file on the calling thread, keeping up to pageSize matches in file order. It
 * then posts the result to the main thread with the success code, even when nothing matched.
 */
public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {

        private final String query;
        private final String category;
        private final String city;
        private int pageSize = 20;

        /** keyword, types separated by '|' (empty: any), city (empty: anywhere). */
        public Query(String query, String category, String city) {
            this.query = query == null ? "" : query;
            this.category = category == null ? "" : category;
            this.city = city == null ? "" : city;
        }

        public void setPageSize(int size) {
            pageSize = Math.max(1, Math.min(size, 30));
        }

        boolean matches(PoiItem p) {
            String text = (p.getTitle() + " " + p.getSnippet()).toLowerCase();
            // An empty keyword matches no place; otherwise the title or the address must contain
            // the keyword, ignoring case.
            if (query.isEmpty() || !text.contains(query.toLowerCase())) {
                return false;
            }
            if (!category.isEmpty()) {
                boolean typeOk = false;
                for (String type : category.split("\\|")) {
                    typeOk |= !type.isEmpty() && p.getTypeDes().contains(type);
                }
                if (!typeOk) {
                    return false;
                }
            }
            return city.isEmpty() || p.getCityName().contains(city) || city.contains(p.getCityName());
        }
    }

    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        ArrayList<PoiItem> found = new ArrayList<>();
        for (PoiItem p : Places.load()) {
            if (found.size() < query.pageSize && query.matches(p)) {
                found.add(p);
            }
        }
        final PoiResult result = new PoiResult(found);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onPoiSearched(result, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}
