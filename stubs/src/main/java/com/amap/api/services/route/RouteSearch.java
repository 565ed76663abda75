// Stand-in for the AMap SDK (search services): route planning without road data: the path is the
// straight line from start to target, its distance the great-circle distance, its duration that
// distance at a walking (1.2 m/s) or riding (4 m/s) pace. Driving and transit answer "no result".
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.LocalPoiStore;

public class RouteSearch {
    public static final int NO_RESULT = 1901;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int code);

        void onDriveRouteSearched(DriveRouteResult result, int code);

        void onWalkRouteSearched(WalkRouteResult result, int code);

        void onRideRouteSearched(RideRouteResult result, int code);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() { return from; }
        public LatLonPoint getTo() { return to; }
    }

    public static class WalkRouteQuery {
        private final FromAndTo fromAndTo;

        public WalkRouteQuery(FromAndTo fromAndTo) { this.fromAndTo = fromAndTo; }

        public FromAndTo getFromAndTo() { return fromAndTo; }
    }

    public static class RideRouteQuery {
        private final FromAndTo fromAndTo;

        public RideRouteQuery(FromAndTo fromAndTo) { this.fromAndTo = fromAndTo; }

        public FromAndTo getFromAndTo() { return fromAndTo; }
    }

    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;

        public DriveRouteQuery() { this(null); }

        public DriveRouteQuery(FromAndTo fromAndTo) { this.fromAndTo = fromAndTo; }

        public FromAndTo getFromAndTo() { return fromAndTo; }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) throws AMapException {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) { this.listener = listener; }

    private static <S extends RouteStep> S straight(S step, FromAndTo ft) {
        step.getPolyline().add(ft.getFrom());
        step.getPolyline().add(ft.getTo());
        step.setDistance(LocalPoiStore.distance(ft.getFrom(), ft.getTo()));
        return step;
    }

    public WalkRouteResult calculateWalkRoute(WalkRouteQuery query) throws AMapException {
        if (query == null || query.getFromAndTo() == null) throw new AMapException("invalid query", NO_RESULT);
        WalkRouteResult result = new WalkRouteResult();
        result.setWalkQuery(query);
        result.setStartPos(query.getFromAndTo().getFrom());
        result.setTargetPos(query.getFromAndTo().getTo());
        WalkPath path = new WalkPath();
        WalkStep step = straight(new WalkStep(), query.getFromAndTo());
        path.getSteps().add(step);
        path.setDistance(step.getDistance());
        // 600 m gives 500 s walking, and 150 s riding below at 4 m/s; the cast drops fractions, so
        // 601 m also gives 500 s walking.
        path.setDuration((long) (step.getDistance() / 1.2f));
        result.getPaths().add(path);
        return result;
    }

    public RideRouteResult calculateRideRoute(RideRouteQuery query) throws AMapException {
        if (query == null || query.getFromAndTo() == null) throw new AMapException("invalid query", NO_RESULT);
        RideRouteResult result = new RideRouteResult();
        result.setRideQuery(query);
        result.setStartPos(query.getFromAndTo().getFrom());
        result.setTargetPos(query.getFromAndTo().getTo());
        RidePath path = new RidePath();
        RideStep step = straight(new RideStep(), query.getFromAndTo());
        path.getSteps().add(step);
        path.setDistance(step.getDistance());
        path.setDuration((long) (step.getDistance() / 4f));
        result.getPaths().add(path);
        return result;
    }

    public void calculateWalkRouteAsyn(final WalkRouteQuery query) {
        final OnRouteSearchListener l = listener;
        // The route is computed on the main thread inside the posted task, and not at all when no
        // listener was set before this call.
        handler.post(() -> {
            if (l == null) return;
            try {
                l.onWalkRouteSearched(calculateWalkRoute(query), AMapException.CODE_AMAP_SUCCESS);
            } catch (AMapException e) {
                l.onWalkRouteSearched(null, e.getErrorCode());
            }
        });
    }

    public void calculateRideRouteAsyn(final RideRouteQuery query) {
        final OnRouteSearchListener l = listener;
        handler.post(() -> {
            if (l == null) return;
            try {
                l.onRideRouteSearched(calculateRideRoute(query), AMapException.CODE_AMAP_SUCCESS);
            } catch (AMapException e) {
                l.onRideRouteSearched(null, e.getErrorCode());
            }
        });
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        final OnRouteSearchListener l = listener;
        handler.post(() -> {
            // The query is never read, so any query, even null, gets a null result with this code.
            if (l != null) l.onDriveRouteSearched(null, NO_RESULT);
        });
    }
}
