// Stand-in for the AMap SDK (search services): one step of a path (its line).
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class RouteStep {
    private final List<LatLonPoint> polyline = new ArrayList<>();
    private float distance;
    private String instruction = "";

    public List<LatLonPoint> getPolyline() { return polyline; }
    public float getDistance() { return distance; }
    public void setDistance(float d) { distance = d; }
    public String getInstruction() { return instruction; }
    public void setInstruction(String i) { instruction = i; }
}
