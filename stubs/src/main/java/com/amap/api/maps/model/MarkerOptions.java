// Stand-in for the AMap SDK (maps): options of a marker.
package com.amap.api.maps.model;

public class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    String title;
    String snippet;
    boolean draggable;
    int period = 1;
    float anchorU = 0.5f;
    float anchorV = 1f;
    float zIndex;
    boolean visible = true;
    Object object;

    public MarkerOptions position(LatLng latLng) { position = latLng; return this; }
    public MarkerOptions icon(BitmapDescriptor descriptor) { icon = descriptor; return this; }
    public MarkerOptions title(String t) { title = t; return this; }
    public MarkerOptions snippet(String s) { snippet = s; return this; }
    public MarkerOptions draggable(boolean d) { draggable = d; return this; }
    public MarkerOptions period(int p) { period = Math.max(1, p); return this; }
    public MarkerOptions anchor(float u, float v) { anchorU = u; anchorV = v; return this; }
    public MarkerOptions zIndex(float z) { zIndex = z; return this; }
    public MarkerOptions visible(boolean v) { visible = v; return this; }
    /**
     * The argument is ignored in this stub, unlike AMap, where false stops the marker's info
     * window from showing.
     */
    public MarkerOptions infoWindowEnable(boolean enable) { return this; }
    public LatLng getPosition() { return position; }
    public BitmapDescriptor getIcon() { return icon; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public int getPeriod() { return period; }
}
