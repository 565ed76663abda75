// Stand-in for the FluidMarkdown (AFM) library: keeps the context and the app's image handler.
package com.fluid.afm;

import android.content.Context;

import com.fluid.afm.handler.ImageHandler;

public class AFMInitializer {
    private static Context context;
    private static ImageHandler imageHandler;

    public static void init(Context ctx, ImageHandler handler, Object linkHandler, Object logger) {
        context = ctx == null ? null : ctx.getApplicationContext();
        imageHandler = handler;
    }

    public static Context getContext() {
        return context;
    }

    public static ImageHandler getImageHandler() {
        return imageHandler;
    }
}
