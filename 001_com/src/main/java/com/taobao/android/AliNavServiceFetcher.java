/*
 * Finds one navigation service implementation by reflection, keeps it in a static field and
 * returns that cached object on later calls. setNavService puts in or clears the cached object
 * directly, and getNavService is the typed entry point that yields null when nothing could be
 * found.
 */
package com.taobao.android;

import java.lang.reflect.Method;

public class AliNavServiceFetcher {
    private static AliNavServiceInterface _serviceIMP;

    // Resolves the implementation class by naming convention ("...Interface" -> "...Imp", otherwise "...Imp" suffix)
    private static <T> T getDefaultServiceIMP(Class<T> serviceClass) {
        String nameSpace = serviceClass.getName();
        String implName;
        if(nameSpace.endsWith("Interface"))
        {
            // String.replace swaps every occurrence in the full name, package included, so
            // a.b.AliNavServiceInterface becomes a.b.AliNavServiceImp.
            implName = nameSpace.replace("Interface", "Imp");
        }
        else
        {
            implName = nameSpace + "Imp";
        }
        Class<?> implClass;
        try
        {
            implClass = Class.forName(implName);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
        T t = null;
        Method getInstance;
        try {
            // getDeclaredMethod throws rather than returning null when no getInstance exists, so
            // that case, like a failed invoke, falls through to the no-argument constructor.
            getInstance = implClass.getDeclaredMethod("getInstance");
            if(getInstance != null){
                t = (T) getInstance.invoke(null);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            try {
                t = (T) implClass.newInstance();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return t;
    }

    public static <T> T getAliInfrastructureService(Class<T> serviceClass) {
        AliNavServiceInterface current = _serviceIMP;
        // A cached object is returned whatever class is requested; a new result is cast to
        // AliNavServiceInterface before caching, which throws ClassCastException for other types.
        if(current!=null) {
            return (T) current;
        }
        T service = getDefaultServiceIMP(serviceClass);
        if(service != null) {
            _serviceIMP = (AliNavServiceInterface) service;
        }
        return service;
    }

    public static AliNavServiceInterface getNavService() {
        Object serviceObj = getAliInfrastructureService(AliNavServiceInterface.class);
        AliNavServiceInterface navService = null;

        if(serviceObj instanceof AliNavServiceInterface) {
            navService = (AliNavServiceInterface) serviceObj;
        }
        return navService;
    }

    public static void setNavService(AliNavServiceInterface ansi) {
        // Passing null clears the cache, so the next lookup resolves by reflection again.
        _serviceIMP = ansi;
    }
}
