// Stand-in for the AMap SDK (search services): POI search over the local POI store (see LocalPoiStore);
// results come sorted by distance when a bound is set, and are paged by the query.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.LocalPoiStore;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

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
        private int pageNum = 0;

        public Query(String query, String category, String city) {
            this.query = query;
            this.category = category;
            this.city = city;
        }

        public Query(String query, String category) {
            this(query, category, "");
        }

        public String getQueryString() { return query; }

        public String getCategory() { return category; }

        public String getCity() { return city; }

        public int getPageSize() { return pageSize; }

        public void setPageSize(int pageSize) { this.pageSize = pageSize; }

        public int getPageNum() { return pageNum; }

        public void setPageNum(int pageNum) { this.pageNum = pageNum; }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Query)) return false;
            Query q = (Query) o;
            return pageSize == q.pageSize && pageNum == q.pageNum && Objects.equals(query, q.query)
                    && Objects.equals(category, q.category) && Objects.equals(city, q.city);
        }

        @Override
        public int hashCode() {
            return Objects.hash(query, category, city, pageSize, pageNum);
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }

        public LatLonPoint getCenter() { return center; }

        public int getRange() { return radius; }
    }

    private Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) throws AMapException {
        this.query = query;
    }

    public void setQuery(Query query) { this.query = query; }

    public Query getQuery() { return query; }

    public void setBound(SearchBound bound) { this.bound = bound; }

    public SearchBound getBound() { return bound; }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) { this.listener = listener; }

    public PoiResult searchPOI() throws AMapException {
        List<PoiItem> all = LocalPoiStore.load();
        ArrayList<PoiItem> hits = new ArrayList<>();
        for (PoiItem item : all) {
            // With a bound set, the query's city is not used as a filter; only the great-circle
            // radius limits the area.
            if (!LocalPoiStore.matches(item, query.getQueryString(), query.getCategory(), bound == null ? query.getCity() : null)) continue;
            if (bound != null) {
                int d = LocalPoiStore.distance(bound.getCenter(), item.getLatLonPoint());
                if (d > bound.getRange()) continue;
                item.setDistance(d);
            }
            hits.add(item);
        }
        if (bound != null) hits.sort(Comparator.comparingInt(PoiItem::getDistance));
        int size = Math.max(1, query.getPageSize());
        // Page numbers count from 0 here: with 45 hits and a page size of 20, page 2 holds hits 40
        // to 44, pages is 3, and page 3 comes back empty.
        int from = Math.min(hits.size(), query.getPageNum() * size);
        int to = Math.min(hits.size(), from + size);
        int pages = (hits.size() + size - 1) / size;
        return new PoiResult(query, new ArrayList<>(hits.subList(from, to)), pages);
    }

    public void searchPOIAsyn() {
        final OnPoiSearchListener l = listener;
        new Thread(() -> {
            PoiResult result;
            int code;
            try {
                result = searchPOI();
                code = AMapException.CODE_AMAP_SUCCESS;
            } catch (AMapException e) {
                result = null;
                code = e.getErrorCode();
            }
            final PoiResult r = result;
            final int c = code;
            if (l != null) new Handler(Looper.getMainLooper()).post(() -> l.onPoiSearched(r, c));
        }, "poi-search").start();
    }
}
