// Stand-in for the account login SDK (ali.user): one instance per service class.
package com.ali.user.mobile.service;

import java.util.concurrent.ConcurrentHashMap;

public class ServiceFactory {
    private static final ConcurrentHashMap<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        Object service = SERVICES.get(clazz);
        if (service == null) {
            try {
                service = clazz.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                return null;
            }
            Object old = SERVICES.putIfAbsent(clazz, service);
            if (old != null) service = old;
        }
        return (T) service;
    }
}
