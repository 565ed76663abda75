// Stand-in for the AMap SDK (search services): a route answer: start, target.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

public class RouteResult {
    private LatLonPoint startPos;
    private LatLonPoint targetPos;

    public LatLonPoint getStartPos() { return startPos; }
    public void setStartPos(LatLonPoint p) { startPos = p; }
    public LatLonPoint getTargetPos() { return targetPos; }
    public void setTargetPos(LatLonPoint p) { targetPos = p; }
}
