// Stand-in for the AMap SDK (search services): a path: distance (metres), duration (seconds).
package com.amap.api.services.route;

public class Path {
    private float distance;
    private long duration;

    public float getDistance() { return distance; }
    public void setDistance(float d) { distance = d; }
    public long getDuration() { return duration; }
    public void setDuration(long d) { duration = d; }
}
