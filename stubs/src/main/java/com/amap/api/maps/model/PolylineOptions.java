// Stand-in for the AMap SDK (maps): options of a line.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    float width = 10f;
    int color = 0xFF000000;
    boolean visible = true;
    float zIndex;

    public PolylineOptions add(LatLng... latLngs) {
        for (LatLng p : latLngs) points.add(p);
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> latLngs) {
        for (LatLng p : latLngs) points.add(p);
        return this;
    }

    public PolylineOptions width(float w) { width = w; return this; }
    public PolylineOptions color(int c) { color = c; return this; }
    public PolylineOptions visible(boolean v) { visible = v; return this; }
    public PolylineOptions zIndex(float z) { zIndex = z; return this; }
    /**
     * This method and setCustomTexture ignore their argument here, while the SDK makes the line
     * dotted or textured.
     */
    public PolylineOptions setDottedLine(boolean dotted) { return this; }
    public PolylineOptions setCustomTexture(BitmapDescriptor texture) { return this; }
    public List<LatLng> getPoints() { return points; }
    public float getWidth() { return width; }
    public int getColor() { return color; }
}
