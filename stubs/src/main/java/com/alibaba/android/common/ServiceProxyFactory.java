// Stand-in for the maker's common service library: proxies registered by name; a name with no
// proxy of its own gets the default (first registered) one.
package com.alibaba.android.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceProxyFactory {
    public static final String DEFAULT = "common";
    private static final Map<String, ServiceProxy> PROXIES = new ConcurrentHashMap<>();
    private static volatile ServiceProxy defaultProxy;

    private ServiceProxyFactory() {
    }

    public static void registerProxy(ServiceProxy proxy) {
        registerProxy(DEFAULT, proxy);
    }

    public static void registerProxy(String name, ServiceProxy proxy) {
        if (proxy == null) {
            return;
        }
        PROXIES.put(name == null ? DEFAULT : name, proxy);
        if (defaultProxy == null || DEFAULT.equals(name)) {
            defaultProxy = proxy;
        }
    }

    public static ServiceProxy getProxy() {
        return defaultProxy;
    }

    public static ServiceProxy getProxy(String name) {
        ServiceProxy proxy = name == null ? null : PROXIES.get(name);
        return proxy != null ? proxy : defaultProxy;
    }
}
