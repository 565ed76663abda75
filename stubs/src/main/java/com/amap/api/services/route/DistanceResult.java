// Stand-in for the AMap SDK (search services): distances from each origin to the destination.
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

public class DistanceResult {
    private final List<DistanceItem> distanceResults = new ArrayList<>();
    private DistanceSearch.DistanceQuery query;

    public List<DistanceItem> getDistanceResults() { return distanceResults; }
    public DistanceSearch.DistanceQuery getDistanceQuery() { return query; }
    void setDistanceQuery(DistanceSearch.DistanceQuery q) { query = q; }
}
