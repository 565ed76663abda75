// Stand-in for the AGenUI SDK: a loaded image.
package com.amap.agenui.render.image;

import android.graphics.drawable.Drawable;

public class ImageLoadResult {
    public enum Format { BITMAP, GIF }

    private final Drawable drawable;
    private final boolean fromCache;
    private final Format format;

    public ImageLoadResult(Drawable drawable, boolean fromCache, Format format) {
        this.drawable = drawable;
        this.fromCache = fromCache;
        this.format = format;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public Format getFormat() {
        return format;
    }
}
