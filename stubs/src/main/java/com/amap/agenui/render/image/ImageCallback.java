// Stand-in for the AGenUI SDK: image load callback.
package com.amap.agenui.render.image;

public interface ImageCallback {
    void onSuccess(ImageLoadResult result);

    void onFailure(ImageLoaderError error);
}
