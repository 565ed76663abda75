// Stand-in for the AGenUI (server-driven UI cards) SDK: a registry of the app's image loader and functions.
package com.amap.agenui;

import android.app.Application;

import com.amap.agenui.function.FunctionCallContext;
import com.amap.agenui.function.FunctionResult;
import com.amap.agenui.function.IFunction;
import com.amap.agenui.render.image.ImageLoader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AGenUI {
    private static final AGenUI INSTANCE = new AGenUI();
    private Application application;
    private ImageLoader imageLoader;
    private final Map<String, IFunction> functions = new ConcurrentHashMap<>();

    public static AGenUI getInstance() {
        return INSTANCE;
    }

    public void initialize(Application application) {
        this.application = application;
    }

    public boolean isInitialized() {
        return application != null;
    }

    public void registerImageLoader(ImageLoader loader) {
        this.imageLoader = loader;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void registerFunction(IFunction function) {
        if (function != null && function.getConfig() != null) functions.put(function.getConfig().getName(), function);
    }

    /** Runs a registered function by name, as a card's action would. */
    public FunctionResult callFunction(String name, FunctionCallContext context, String args) {
        IFunction f = functions.get(name);
        if (f == null) return FunctionResult.createError("function not found: " + name);
        return f.execute(context, args);
    }
}
