// Stand-in for the Weex 2 page renderer: a running page that calls native modules. No JS engine runs
// here: callModule(module, method, args) is what a page's call becomes. A module is looked up in the
// engine's registry, then among the built-in modules (found by name: "stream"); each is made once
// per page.
package com.taobao.android.weex;

import android.content.Context;

import com.taobao.android.weex.module.WeexInnerModule;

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
        if (target == null) {
            Class<?> cls = WeexFactory.engine().getModule(module);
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
}
