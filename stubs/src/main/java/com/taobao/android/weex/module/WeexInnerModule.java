// Stand-in for the Weex 2 page renderer: base of a module built into the engine; the page's call
// arrives as callModuleMethod with its arguments.
package com.taobao.android.weex.module;

import com.taobao.android.weex.WeexCallback;
import com.taobao.android.weex.WeexInstanceImpl;
import com.taobao.android.weex.WeexValue;

public abstract class WeexInnerModule {
    private WeexInstanceImpl instance;

    public void attach(WeexInstanceImpl instance) {
        this.instance = instance;
    }

    public WeexInstanceImpl getWeexInstance() {
        return instance;
    }

    public abstract WeexValue callModuleMethod(WeexInstanceImpl instanceImpl, String module, String method, WeexValue[] args) throws Exception;

    /** The argument at index, or an empty value when the page passed fewer. */
    public static WeexValue getArg(WeexValue[] args, int index) {
        return args != null && index < args.length && args[index] != null ? args[index] : WeexValue.of(null);
    }

    /** The page callback at index, or null. */
    public static WeexCallback getCallback(WeexValue[] args, int index) {
        Object v = getArg(args, index).getValue();
        return v instanceof WeexCallback ? (WeexCallback) v : null;
    }
}
