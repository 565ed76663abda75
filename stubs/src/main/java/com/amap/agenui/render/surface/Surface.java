// Stand-in for the AGenUI SDK: one rendered card surface (its id and its container view).
package com.amap.agenui.render.surface;

import android.widget.FrameLayout;

public class Surface {
    private final String surfaceId;
    private final FrameLayout container;

    Surface(String surfaceId, FrameLayout container) {
        this.surfaceId = surfaceId;
        this.container = container;
    }

    public String getSurfaceId() {
        return surfaceId;
    }

    public FrameLayout getContainer() {
        return container;
    }
}
