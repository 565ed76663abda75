// Stand-in for the AMap SDK (maps): the map model: markers, lines, areas and the camera are
// kept in memory (nothing is drawn); camera moves and the own position are told to the listeners.
// The own position comes from the location stand-in (system property amap.location).
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap implements Marker.Overlays {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(39.909187, 116.397451), 10f, 0f, 0f);
    private float minZoomLevel = 3f;
    private float maxZoomLevel = 20f;
    private boolean myLocationEnabled;
    private MyLocationStyle myLocationStyle;
    private LocationSource locationSource;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapLoadedListener mapLoadedListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private Location myLocation;
    private String mapLanguage = "zh_cn";
    private boolean buildingsShown = true;
    private int markerSeq;
    private boolean loaded;

    public UiSettings getUiSettings() { return uiSettings; }

    public CameraPosition getCameraPosition() { return cameraPosition; }

    public float getMinZoomLevel() { return minZoomLevel; }

    public void setMinZoomLevel(float level) { minZoomLevel = level; }

    public float getMaxZoomLevel() { return maxZoomLevel; }

    public void setMaxZoomLevel(float level) { maxZoomLevel = level; }

    public void setMapLanguage(String language) { mapLanguage = language; }

    public void showBuildings(boolean show) { buildingsShown = show; }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }

    public InfoWindowAdapter getInfoWindowAdapter() { return infoWindowAdapter; }

    public void setOnCameraChangeListener(OnCameraChangeListener l) { cameraChangeListener = l; }

    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClickListener = l; }

    public void setOnMapClickListener(OnMapClickListener l) { mapClickListener = l; }

    public void setOnMapLoadedListener(OnMapLoadedListener l) {
        mapLoadedListener = l;
        if (loaded && l != null) handler.post(l::onMapLoaded);
    }

    /** The view is laid out: the map counts as loaded. */
    public void notifyLoaded() {
        if (loaded) return;
        loaded = true;
        if (mapLoadedListener != null) mapLoadedListener.onMapLoaded();
    }

    public void moveCamera(CameraUpdate update) {
        if (update == null) return;
        CameraPosition old = cameraPosition;
        if (update.position != null) {
            cameraPosition = update.position;
        } else {
            LatLng target = update.target != null ? update.target : old.target;
            float zoom = update.zoom != null ? update.zoom : old.zoom;
            cameraPosition = new CameraPosition(target, zoom, old.tilt, old.bearing);
        }
        float zoom = Math.max(minZoomLevel, Math.min(maxZoomLevel, cameraPosition.zoom));
        if (zoom != cameraPosition.zoom) {
            cameraPosition = new CameraPosition(cameraPosition.target, zoom, cameraPosition.tilt, cameraPosition.bearing);
        }
        final CameraPosition now = cameraPosition;
        final OnCameraChangeListener l = cameraChangeListener;
        if (l != null) {
            handler.post(() -> {
                l.onCameraChange(now);
                l.onCameraChangeFinish(now);
            });
        }
    }

    /**
     * Jumps to the new position at once in this stub, unlike AMap, where animateCamera moves the
     * camera over a short animation.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "Marker" + (++markerSeq), options);
        markers.add(marker);
        return marker;
    }

    /**
     * moveToCenter is ignored in this stub, unlike AMap, which moves the camera to show the added
     * markers when it is true.
     */
    public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
        ArrayList<Marker> added = new ArrayList<>();
        if (options == null) return added;
        for (MarkerOptions o : options) added.add(addMarker(o));
        return added;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(this, options);
        polygons.add(polygon);
        return polygon;
    }

    /**
     * Returns every marker, whether on screen or not, unlike AMap, which returns only the markers
     * in the current view.
     */
    public List<Marker> getMapScreenMarkers() { return new ArrayList<>(markers); }

    public List<Polyline> getPolylines() { return new ArrayList<>(polylines); }

    public List<Polygon> getPolygons() { return new ArrayList<>(polygons); }

    @Override
    public void remove(Object overlay) {
        markers.remove(overlay);
        polylines.remove(overlay);
        polygons.remove(overlay);
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        polygons.clear();
    }

    /** A tap on the map: a marker near the point gets the click, else the map. */
    public void performClick(LatLng latLng) {
        for (Marker m : new ArrayList<>(markers)) {
            LatLng p = m.getPosition();
            if (p != null && AMapUtils.calculateLineDistance(p, latLng) < 20 && markerClickListener != null
                    && markerClickListener.onMarkerClick(m)) {
                return;
            }
        }
        if (mapClickListener != null) mapClickListener.onMapClick(latLng);
    }

    public void setMyLocationStyle(MyLocationStyle style) { myLocationStyle = style; }

    public MyLocationStyle getMyLocationStyle() { return myLocationStyle; }

    public void setLocationSource(LocationSource source) { locationSource = source; }

    public boolean isMyLocationEnabled() { return myLocationEnabled; }

    /** Turning the own position on asks the location stand-in once and tells the listener. */
    public void setMyLocationEnabled(boolean enabled) {
        // The location source is never activated and only one fix is taken, unlike AMap, which
        // activates a set LocationSource and keeps the position updated.
        myLocationEnabled = enabled;
        if (enabled) {
            handler.post(() -> {
                AMapLocation fix = AMapLocationClient.currentLocation();
                if (fix.getErrorCode() == 0) {
                    myLocation = fix;
                    if (myLocationChangeListener != null) myLocationChangeListener.onMyLocationChange(fix);
                }
            });
        }
    }

    public Location getMyLocation() { return myLocation; }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener l) {
        myLocationChangeListener = l;
        if (l != null && myLocation != null) {
            final Location loc = myLocation;
            handler.post(() -> l.onMyLocationChange(loc));
        }
    }
}
