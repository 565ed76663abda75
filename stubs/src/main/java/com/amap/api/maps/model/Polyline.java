// Stand-in for the AMap SDK (maps): a line on the map.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    private final Marker.Overlays owner;
    private final List<LatLng> points;
    private float width;
    private int color;
    private boolean visible;

    public Polyline(Marker.Overlays owner, PolylineOptions options) {
        this.owner = owner;
        this.points = new ArrayList<>(options.points);
        this.width = options.width;
        this.color = options.color;
        this.visible = options.visible;
    }

    public List<LatLng> getPoints() { return points; }
    public void setPoints(List<LatLng> p) { points.clear(); points.addAll(p); }
    public float getWidth() { return width; }
    public void setWidth(float w) { width = w; }
    public int getColor() { return color; }
    public void setColor(int c) { color = c; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean v) { visible = v; }

    public void remove() {
        // With no owner, remove here does nothing, while the SDK's remove takes the line off the
        // map.
        if (owner != null) owner.remove(this);
    }
}
