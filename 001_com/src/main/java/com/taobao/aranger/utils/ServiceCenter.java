/*
 * Process-wide registry that maps a process name to a service object, reached through a lazily
 * created singleton backed by a ConcurrentHashMap.
 */
package com.taobao.aranger.utils;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceCenter {

    /**
     * Being volatile lets the double-checked lock in getInstance publish a fully built instance to
     * other threads.
     */
    public static volatile ServiceCenter sInstance;
    public final ConcurrentHashMap<String, Object> mServiceMap;

    public ServiceCenter() {
        mServiceMap = new ConcurrentHashMap<>();
    }

    public static ServiceCenter getInstance() {
        if (sInstance == null) {
            synchronized (ServiceCenter.class) {
                if (sInstance == null) {
                    sInstance = new ServiceCenter();
                }
            }
        }
        return sInstance;
    }

    public Object getService(String processName) {
        return mServiceMap.get(processName);
    }

    public void putService(String processName, Object binder) {
        // The first registration wins: a later put for the same name is ignored until
        // deleteService removes it.
        mServiceMap.putIfAbsent(processName, binder);
    }

    public void deleteService(List<String> processName) {
        if (processName == null){
            return;
        }
        for(String name : processName){
            mServiceMap.remove(name);
        }
    }

}
