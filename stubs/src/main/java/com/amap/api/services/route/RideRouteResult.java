// Stand-in for the AMap SDK (search services): riding routes.
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

public class RideRouteResult extends RouteResult {
    private final List<RidePath> paths = new ArrayList<>();
    private RouteSearch.RideRouteQuery query;

    public List<RidePath> getPaths() { return paths; }
    public RouteSearch.RideRouteQuery getRideQuery() { return query; }
    void setRideQuery(RouteSearch.RideRouteQuery q) { query = q; }
}
