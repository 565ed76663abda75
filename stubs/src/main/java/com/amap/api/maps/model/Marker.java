// Stand-in for the AMap SDK (maps): a marker placed on the map.
package com.amap.api.maps.model;

public class Marker {
    private final Overlays owner;
    private final String id;
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private String snippet;
    private int period;
    private boolean visible;
    private boolean infoWindowShown;
    private Object object;

    /** What a map keeps for its overlays; removal goes back to it. */
    public interface Overlays {
        void remove(Object overlay);
    }

    /**
     * Anchor, z-index and draggable are not copied from the options, unlike the AMap marker, which
     * applies them.
     */
    public Marker(Overlays owner, String id, MarkerOptions options) {
        this.owner = owner;
        this.id = id;
        this.position = options.position;
        this.icon = options.icon;
        this.title = options.title;
        this.snippet = options.snippet;
        this.period = options.period;
        this.visible = options.visible;
    }

    public String getId() { return id; }
    public LatLng getPosition() { return position; }
    public void setPosition(LatLng latLng) { position = latLng; }
    public BitmapDescriptor getIcon() { return icon; }
    public void setIcon(BitmapDescriptor descriptor) { icon = descriptor; }
    public String getTitle() { return title; }
    public void setTitle(String t) { title = t; }
    public String getSnippet() { return snippet; }
    public void setSnippet(String s) { snippet = s; }
    public int getPeriod() { return period; }
    public void setPeriod(int p) { period = Math.max(1, p); }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean v) { visible = v; }
    public Object getObject() { return object; }
    public void setObject(Object o) { object = o; }
    /**
     * Only sets a flag and draws no window, unlike AMap, which shows the marker's info window.
     */
    public void showInfoWindow() { infoWindowShown = true; }
    public void hideInfoWindow() { infoWindowShown = false; }
    public boolean isInfoWindowShown() { return infoWindowShown; }

    public void remove() {
        if (owner != null) owner.remove(this);
    }

    public void destroy() {
        remove();
    }
}
