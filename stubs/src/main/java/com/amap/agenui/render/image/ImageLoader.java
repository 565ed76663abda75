// Stand-in for the AGenUI SDK: the image loader the app registers.
package com.amap.agenui.render.image;

import java.util.Map;

public interface ImageLoader {
    String loadImage(String url, ImageCallback callback);

    String loadImage(String url, Map<String, Object> options, ImageCallback callback);

    void cancel(String requestId);

    void clearCache();
}
