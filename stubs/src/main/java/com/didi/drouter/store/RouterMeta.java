// Stand-in for the DRouter library: one route or interceptor entry of a generated loader.
package com.didi.drouter.store;

public class RouterMeta {
    public static final int ACTIVITY = 1;
    public static final int INTERCEPTOR = 5;

    public final int type;
    public String scheme;
    public String host;
    public String path;
    public String className;
    public Class<?>[] interceptors;
    public Class<?> interceptorClass;
    public Object interceptorInstance;
    public int priority;
    public boolean global;

    private RouterMeta(int type) {
        this.type = type;
    }

    public static RouterMeta build(int type) {
        return new RouterMeta(type);
    }

    /**
     * The instance, interceptorNames, thread and hold arguments are dropped here; DRouter keeps
     * them on the route.
     */
    public RouterMeta assembleRouter(String scheme, String host, String path, String className, Object instance,
                                     Class<?>[] interceptors, String[] interceptorNames, int thread, int priority, boolean hold) {
        this.scheme = scheme;
        this.host = host;
        this.path = path;
        this.className = className;
        this.interceptors = interceptors;
        this.priority = priority;
        return this;
    }

    public RouterMeta assembleInterceptor(Class<?> clazz, Object instance, int priority, boolean global, int cache) {
        this.interceptorClass = clazz;
        this.interceptorInstance = instance;
        this.priority = priority;
        this.global = global;
        return this;
    }
}
