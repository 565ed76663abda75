// Stand-in for the AMap SDK (maps): the map's on-screen controls.
package com.amap.api.maps;

/**
 * Settings are only stored; no zoom, scale or location controls appear and gestures are
 * unaffected, unlike the SDK.
 */
public final class UiSettings {
    private boolean zoomControlsEnabled = true;
    private boolean myLocationButtonEnabled;
    private boolean tiltGesturesEnabled = true;
    private boolean rotateGesturesEnabled = true;
    private boolean scaleControlsEnabled;
    private int logoBottomMargin;

    public boolean isZoomControlsEnabled() { return zoomControlsEnabled; }
    public void setZoomControlsEnabled(boolean e) { zoomControlsEnabled = e; }
    public boolean isMyLocationButtonEnabled() { return myLocationButtonEnabled; }
    public void setMyLocationButtonEnabled(boolean e) { myLocationButtonEnabled = e; }
    public boolean isTiltGesturesEnabled() { return tiltGesturesEnabled; }
    public void setTiltGesturesEnabled(boolean e) { tiltGesturesEnabled = e; }
    public boolean isRotateGesturesEnabled() { return rotateGesturesEnabled; }
    public void setRotateGesturesEnabled(boolean e) { rotateGesturesEnabled = e; }
    public boolean isScaleControlsEnabled() { return scaleControlsEnabled; }
    public void setScaleControlsEnabled(boolean e) { scaleControlsEnabled = e; }
    public int getLogoBottomMargin() { return logoBottomMargin; }
    public void setLogoBottomMargin(int margin) { logoBottomMargin = margin; }
}
