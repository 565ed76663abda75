// Stand-in for the AMap SDK (maps): options of an area.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolygonOptions {
    final List<LatLng> points = new ArrayList<>();
    float strokeWidth = 10f;
    int strokeColor = 0xFF000000;
    int fillColor = 0x00000000;
    boolean visible = true;

    public PolygonOptions add(LatLng... latLngs) {
        for (LatLng p : latLngs) points.add(p);
        return this;
    }

    public PolygonOptions addAll(Iterable<LatLng> latLngs) {
        for (LatLng p : latLngs) points.add(p);
        return this;
    }

    public PolygonOptions strokeWidth(float w) { strokeWidth = w; return this; }
    public PolygonOptions strokeColor(int c) { strokeColor = c; return this; }
    public PolygonOptions fillColor(int c) { fillColor = c; return this; }
    public PolygonOptions visible(boolean v) { visible = v; return this; }
    public List<LatLng> getPoints() { return points; }
    public float getStrokeWidth() { return strokeWidth; }
    public int getStrokeColor() { return strokeColor; }
    public int getFillColor() { return fillColor; }
}
