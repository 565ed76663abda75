// Stand-in for the AMap SDK (search services): walking routes.
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

public class WalkRouteResult extends RouteResult {
    private final List<WalkPath> paths = new ArrayList<>();
    private RouteSearch.WalkRouteQuery query;

    /**
     * Nothing in this stub fills the list, while the real SDK fills it from the route search
     * response.
     */
    public List<WalkPath> getPaths() { return paths; }
    public RouteSearch.WalkRouteQuery getWalkQuery() { return query; }
    void setWalkQuery(RouteSearch.WalkRouteQuery q) { query = q; }
}
