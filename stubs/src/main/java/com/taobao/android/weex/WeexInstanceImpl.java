// Stand-in for the Weex 2 page renderer: a running page that calls native modules. No JS engine runs
// here: callModule(module, method, args) is what a page's call becomes. A module is looked up in the
// engine's registry, then among the built-in modules (found by name: "stream"); each is made once
// per page. An app module (WeexModule) is called through its @WeexMethod of that name, each argument
// given as the parameter's type (JSON object, callback, string or the plain value); a uiThread
// method runs on the main thread.
package com.taobao.android.weex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.taobao.android.weex.module.WeexInnerModule;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class WeexInstanceImpl implements WeexInstance {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final Map<String, String> BUILT_IN = new HashMap<>();

    static {
        BUILT_IN.put("stream", "com.taobao.android.weex_framework.module.builtin.stream.WXStreamModule");
    }

    private final Context context;
    private final String bundleUrl;
    private final int instanceId = NEXT_ID.getAndIncrement();
    private final Map<String, WeexInnerModule> modules = new HashMap<>();
    private final Map<String, WeexModule> appModules = new HashMap<>();

    public WeexInstanceImpl(Context context, String bundleUrl) {
        this.context = context;
        this.bundleUrl = bundleUrl;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String getBundleUrl() {
        return bundleUrl;
    }

    public int getInstanceId() {
        return instanceId;
    }

    /** A page's call of module.method(args); throws when the page names no such module. */
    public WeexValue callModule(String module, String method, WeexValue... args) throws Exception {
        WeexInnerModule target = modules.get(module);
        Class<?> registered = WeexFactory.engine().getModule(module);
        if (target == null && registered != null && WeexModule.class.isAssignableFrom(registered)) {
            return callAppModule(module, registered, method, args);
        }
        if (target == null) {
            Class<?> cls = registered;
            if (cls == null && BUILT_IN.containsKey(module)) {
                cls = Class.forName(BUILT_IN.get(module));
            }
            if (cls == null || !WeexInnerModule.class.isAssignableFrom(cls)) {
                throw new IllegalArgumentException("no module " + module);
            }
            target = (WeexInnerModule) cls.getDeclaredConstructor().newInstance();
            target.attach(this);
            modules.put(module, target);
        }
        return target.callModuleMethod(this, module, method, args);
    }

    private WeexValue callAppModule(String module, Class<?> cls, String method, WeexValue[] args) throws Exception {
        WeexModule target = appModules.get(module);
        if (target == null) {
            target = (WeexModule) cls.getDeclaredConstructor().newInstance();
            target.onInit(module, () -> this);
            appModules.put(module, target);
        }
        for (Method m : cls.getMethods()) {
            WeexMethod mark = m.getAnnotation(WeexMethod.class);
            if (mark == null || !m.getName().equals(method)) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length && args != null && i < args.length; i++) {
                Object v = args[i] == null ? null : args[i].getValue();
                if (types[i] == JSONObject.class) {
                    values[i] = args[i] == null ? null : args[i].toJSONObjectOrNull();
                } else if (types[i] == String.class) {
                    values[i] = v == null ? null : v.toString();
                } else {
                    values[i] = types[i].isInstance(v) ? v : null;
                }
            }
            final WeexModule receiver = target;
            if (mark.uiThread() && Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        m.invoke(receiver, values);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                });
                return null;
            }
            Object result = m.invoke(receiver, values);
            return result == null ? null : WeexValue.of(result);
        }
        throw new IllegalArgumentException("no method " + module + "." + method);
    }
}
