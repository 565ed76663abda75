// Stand-in for the DRouter library: finds the @Service implementations of an interface
// (highest priority first; a Kotlin object gives its INSTANCE, other classes one cached instance).
package com.didi.drouter.api;

import com.didi.drouter.annotation.Service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceLoader<T> {
    private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();
    private final Class<T> function;
    private String alias;

    ServiceLoader(Class<T> function) {
        this.function = function;
    }

    public ServiceLoader<T> setAlias(String alias) {
        this.alias = alias;
        return this;
    }

    private List<Class<?>> implementations() {
        List<Class<?>> out = new ArrayList<>();
        for (String name : ClassIndex.classesWith(ClassIndex.SERVICE)) {
            try {
                Class<?> c = Class.forName(name, false, DRouter.class.getClassLoader());
                Service s = c.getAnnotation(Service.class);
                if (s == null || !function.isAssignableFrom(c)) {
                    continue;
                }
                if (s.function().length > 0 && !Arrays.asList(s.function()).contains(function)) {
                    continue;
                }
                if (alias != null && !Arrays.asList(s.alias()).contains(alias)) {
                    continue;
                }
                out.add(c);
            } catch (Throwable ignored) {
                // a class that cannot load offers no service
            }
        }
        out.sort((a, b) -> b.getAnnotation(Service.class).priority() - a.getAnnotation(Service.class).priority());
        return out;
    }

    static Object instanceOf(Class<?> c) throws Exception {
        Object cached = INSTANCES.get(c);
        if (cached != null) {
            return cached;
        }
        Object instance;
        try {
            instance = c.getField("INSTANCE").get(null);
        } catch (NoSuchFieldException e) {
            java.lang.reflect.Constructor<?> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            instance = ctor.newInstance();
        }
        INSTANCES.put(c, instance);
        return instance;
    }

    public T getService() {
        for (Class<?> c : implementations()) {
            try {
                return function.cast(instanceOf(c));
            } catch (Throwable e) {
                android.util.Log.e("DRouter", "cannot create service " + c.getName(), e);
            }
        }
        return null;
    }

    /**
     * The params are ignored here; DRouter passes them to the service's constructor.
     */
    public T getService(Object... params) {
        return getService();
    }

    public List<T> getAllService() {
        List<T> out = new ArrayList<>();
        for (Class<?> c : implementations()) {
            try {
                out.add(function.cast(instanceOf(c)));
            } catch (Throwable e) {
                android.util.Log.e("DRouter", "cannot create service " + c.getName(), e);
            }
        }
        return out;
    }

    public Class<? extends T> getServiceClass() {
        List<Class<?>> all = implementations();
        return all.isEmpty() ? null : all.get(0).asSubclass(function);
    }
}
