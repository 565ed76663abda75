// Stand-in for the AGenUI SDK: a surface's size.
package com.amap.agenui.render.surface;

public class SurfaceSize {
    public final int width;
    public final int height;

    public SurfaceSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
