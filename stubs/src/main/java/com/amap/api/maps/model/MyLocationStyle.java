// Stand-in for the AMap SDK (maps): how the own position is shown.
package com.amap.api.maps.model;

public class MyLocationStyle {
    private int myLocationType = 1;
    private boolean showMyLocation = true;
    private int strokeColor;
    private int radiusFillColor;
    private long interval = 2000;

    public MyLocationStyle myLocationType(int type) { myLocationType = type; return this; }
    public MyLocationStyle showMyLocation(boolean show) { showMyLocation = show; return this; }
    public MyLocationStyle strokeColor(int c) { strokeColor = c; return this; }
    public MyLocationStyle radiusFillColor(int c) { radiusFillColor = c; return this; }
    public MyLocationStyle interval(long i) { interval = i; return this; }
    public int getMyLocationType() { return myLocationType; }
    public boolean isMyLocationShowing() { return showMyLocation; }
    public long getInterval() { return interval; }
}
