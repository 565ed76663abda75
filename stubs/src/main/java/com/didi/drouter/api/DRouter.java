// Stand-in for the DRouter library (not served by the registry): routes by path to the activity
// that declares it (@Router, or the generated com.didi.drouter.loader.host.RouterLoader when
// present), running global and route interceptors first, and hands out @Service implementations.
package com.didi.drouter.api;

import android.app.Application;
import android.content.Context;

import com.didi.drouter.annotation.Interceptor;
import com.didi.drouter.annotation.Router;
import com.didi.drouter.router.Request;
import com.didi.drouter.store.MetaLoader;
import com.didi.drouter.store.RouterMeta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DRouter {
    private static volatile Application application;
    private static Map<String, RouterMeta> routes;
    private static List<Class<?>> globalInterceptors;

    private DRouter() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static Context getContext() {
        return application;
    }

    public static Request build(String uri) {
        return Request.create(uri);
    }

    public static <T> ServiceLoader<T> build(Class<T> function) {
        return new ServiceLoader<>(function);
    }

    /** The route entry for a path ("/a/b"), or null. */
    @SuppressWarnings("unchecked")
    public static synchronized RouterMeta findRoute(String path) {
        if (routes == null) {
            routes = new HashMap<>();
            try {
                Class<?> loader = Class.forName("com.didi.drouter.loader.host.RouterLoader", true, DRouter.class.getClassLoader());
                Map<Object, RouterMeta> table = new HashMap<>();
                ((MetaLoader) loader.getDeclaredConstructor().newInstance()).load(table);
                for (RouterMeta meta : table.values()) {
                    routes.put(meta.path, meta);
                }
            } catch (Throwable ignored) {
                // no generated table: the annotations below give the routes
            }
            for (String name : ClassIndex.classesWith(ClassIndex.ROUTER)) {
                try {
                    Class<?> c = Class.forName(name, false, DRouter.class.getClassLoader());
                    Router r = c.getAnnotation(Router.class);
                    if (r == null || r.path().isEmpty() || routes.containsKey(r.path())) {
                        continue;
                    }
                    routes.put(r.path(), RouterMeta.build(RouterMeta.ACTIVITY)
                            .assembleRouter(r.scheme(), r.host(), r.path(), name, null, r.interceptor(), null, 0, r.priority(), false));
                } catch (Throwable ignored) {
                    // a class that cannot load has no route
                }
            }
        }
        return routes.get(path);
    }

    /** Interceptor classes marked global, highest priority first. */
    public static synchronized List<Class<?>> globalInterceptors() {
        if (globalInterceptors == null) {
            globalInterceptors = new ArrayList<>();
            for (String name : ClassIndex.classesWith(ClassIndex.INTERCEPTOR)) {
                try {
                    Class<?> c = Class.forName(name, false, DRouter.class.getClassLoader());
                    Interceptor i = c.getAnnotation(Interceptor.class);
                    if (i != null && i.global()) {
                        globalInterceptors.add(c);
                    }
                } catch (Throwable ignored) {
                    // skip
                }
            }
            globalInterceptors.sort((a, b) -> priority(b) - priority(a));
        }
        return globalInterceptors;
    }

    public static int priority(Class<?> c) {
        Interceptor i = c.getAnnotation(Interceptor.class);
        return i == null ? 0 : i.priority();
    }

    public static Object instanceOf(Class<?> c) throws Exception {
        return ServiceLoader.instanceOf(c);
    }
}
