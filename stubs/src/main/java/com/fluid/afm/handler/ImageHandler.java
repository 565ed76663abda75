// Stand-in for the FluidMarkdown (AFM) library: the app's image loading for markdown images.
package com.fluid.afm.handler;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.fluid.afm.func.Callback;

public interface ImageHandler {
    void loadImage(Context context, String url, Callback<Drawable> callback);

    void loadImage(Context context, String url, int width, int height, Callback<Drawable> callback);

    Drawable loadImageSync(Context context, String url);

    Drawable loadImageSync(Context context, String url, int width, int height);
}
