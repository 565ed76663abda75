// Stand-in for the AMap SDK (search services): distance measuring: the great-circle distance from each
// origin to the destination (type 0 straight line, 1 driving, 3 walking are all measured so).
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.LocalPoiStore;

import java.util.ArrayList;
import java.util.List;

public class DistanceSearch {
    public static final int TYPE_DISTANCE = 0;
    public static final int TYPE_DRIVING_DISTANCE = 1;
    public static final int TYPE_WALK_DISTANCE = 3;

    public interface OnDistanceSearchListener {
        void onDistanceSearched(DistanceResult result, int code);
    }

    public static class DistanceQuery {
        private List<LatLonPoint> origins = new ArrayList<>();
        private LatLonPoint destination;
        private int type = TYPE_DRIVING_DISTANCE;

        public List<LatLonPoint> getOrigins() { return origins; }
        public void setOrigins(List<LatLonPoint> o) { origins = o == null ? new ArrayList<>() : o; }
        public void addOrigins(LatLonPoint... points) { for (LatLonPoint p : points) origins.add(p); }
        public LatLonPoint getDestination() { return destination; }
        public void setDestination(LatLonPoint d) { destination = d; }
        public int getType() { return type; }
        public void setType(int t) { type = t; }
    }

    private OnDistanceSearchListener listener;

    public DistanceSearch(Context context) throws AMapException {
    }

    public void setDistanceSearchListener(OnDistanceSearchListener listener) { this.listener = listener; }

    public DistanceResult calculateRouteDistance(DistanceQuery query) throws AMapException {
        if (query == null || query.getDestination() == null) throw new AMapException("invalid query", 1901);
        DistanceResult result = new DistanceResult();
        result.setDistanceQuery(query);
        int id = 1;
        for (LatLonPoint origin : query.getOrigins()) {
            DistanceItem item = new DistanceItem();
            item.setOriginId(id++);
            item.setDestId(1);
            item.setDistance(LocalPoiStore.distance(origin, query.getDestination()));
            // Durations here assume 10 m/s for every type but walking, which uses 1.2 m/s: 1200 m
            // gives 120 s, or 1000 s walking.
            item.setDuration(item.getDistance() / (query.getType() == TYPE_WALK_DISTANCE ? 1.2f : 10f));
            result.getDistanceResults().add(item);
        }
        return result;
    }

    public void calculateRouteDistanceAsyn(final DistanceQuery query) {
        final OnDistanceSearchListener l = listener;
        // The calculation runs inside the posted task on the main thread, not in the background,
        // and is skipped when no listener was set.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (l == null) return;
            try {
                l.onDistanceSearched(calculateRouteDistance(query), AMapException.CODE_AMAP_SUCCESS);
            } catch (AMapException e) {
                l.onDistanceSearched(null, e.getErrorCode());
            }
        });
    }
}
