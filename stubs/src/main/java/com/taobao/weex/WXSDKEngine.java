// Stand-in for the Weex (legacy engine) SDK: the module registry. No JS engine runs here; a page's
// call of module.method(args) is dispatched by callModuleMethod to the registered module's
// @JSMethod of that name (one module instance per name), on the main thread where uiThread is set.
package com.taobao.weex;

import android.os.Handler;
import android.os.Looper;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXSDKEngine {
    private static final Map<String, Class<? extends WXModule>> MODULES = new ConcurrentHashMap<>();
    private static final Map<String, WXModule> INSTANCES = new ConcurrentHashMap<>();

    public static boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass) {
        if (moduleName == null || moduleName.isEmpty() || moduleClass == null) {
            return false;
        }
        MODULES.put(moduleName, moduleClass);
        INSTANCES.remove(moduleName);
        return true;
    }

    /** Calls module.method(args) as a page would; false when no such module or method is registered. */
    public static boolean callModuleMethod(String moduleName, String methodName, Object... args) throws Exception {
        Class<? extends WXModule> cls = moduleName == null ? null : MODULES.get(moduleName);
        if (cls == null) {
            return false;
        }
        for (Method m : cls.getMethods()) {
            JSMethod js = m.getAnnotation(JSMethod.class);
            if (js == null || !m.getName().equals(methodName) || m.getParameterTypes().length != args.length) {
                continue;
            }
            WXModule module = INSTANCES.get(moduleName);
            if (module == null) {
                module = cls.getDeclaredConstructor().newInstance();
                INSTANCES.put(moduleName, module);
            }
            final WXModule target = module;
            if (js.uiThread() && Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        m.invoke(target, args);
                    } catch (Exception ignored) {
                        // a failing module method fails only this call
                    }
                });
            } else {
                m.invoke(target, args);
            }
            return true;
        }
        return false;
    }
}
