/*
 * Exposes a monitoring service to Weex pages. Each instance fetches the service once when it is
 * created, and each JS-callable method forwards its arguments to that service unchanged, except
 * logInfo, which first converts its data map.
 */
package com.alibaba.android.umbrella.weex;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.umbrella.export.UmbrellaServiceFetcher;
import com.alibaba.android.umbrella.link.UMLinkLogInterface;
import com.alibaba.android.umbrella.link.UMRefContext;
import com.alibaba.android.umbrella.link.export.UMDimKey;
import com.alibaba.android.umbrella.link.export.UMUserData;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.util.Map;

public class UmbrellaWeexModule extends WXModule {

    /**
     * Resolved once in the constructor and shared by all three methods of the instance.
     */
    public final UMLinkLogInterface umbrella;

    public UmbrellaWeexModule() {
        umbrella = UmbrellaServiceFetcher.getUmbrella();
    }

    /**
     * uiThread = false lets Weex run the call without switching to the UI thread.
     */
    @JSMethod(uiThread = false)
    public void logInfo(@NonNull String bizType, @NonNull String eventId, @NonNull String template, @Nullable UMRefContext refContext, @Nullable Map<UMDimKey, Object> dimObjects, @Nullable Map<String, Object> dataObjects) {
        // dataObjects is wrapped by UMUserData.fromMap before forwarding, while the dimension map
        // is passed as given.
        umbrella.logInfo(bizType, eventId, template, refContext, dimObjects, UMUserData.fromMap(dataObjects));
    }

    @JSMethod(uiThread = false)
    public void commitFailure(String biz,
                              String monitorPoint,
                              String errorCode,
                              String errorMessage,
                              String arg,
                              Map<String, String> args,
                              String dimension, String metric) {
        // All eight arguments go through in their declared order, so a JS caller must pass them in
        // this same order.
        this.umbrella.commitFailure( biz, monitorPoint, errorCode, errorMessage, arg, args, dimension, metric);
    }

    @JSMethod(uiThread = false)
    public void commitSuccess(String biz,
                              String monitorPoint,
                              String arg,
                              String arg1,
                              String arg2,
                              Map<String, String> dimensionValueSet
                              ) {
        this.umbrella.commitSuccess(biz, monitorPoint, arg, arg1, arg2, dimensionValueSet);
    }

}
