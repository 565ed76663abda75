// Stand-in for the AMap SDK (search services): the distance from one origin.
package com.amap.api.services.route;

public class DistanceItem {
    private int originId;
    private int destId;
    private float distance;
    private float duration;

    public int getOriginId() { return originId; }
    public void setOriginId(int id) { originId = id; }
    public int getDestId() { return destId; }
    public void setDestId(int id) { destId = id; }
    public float getDistance() { return distance; }
    public void setDistance(float d) { distance = d; }
    public float getDuration() { return duration; }
    public void setDuration(float d) { duration = d; }
}
