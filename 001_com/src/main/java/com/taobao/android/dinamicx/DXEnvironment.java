/*
 * Builds a map of global expression variables, once and lazily, describing the device and app: a
 * system object (platform, OS version, user agent, device model, screen sizes, pixel ratio, bar
 * heights) and an app object (package name, version). getConfig guards the build with a flag under
 * the class lock. The build needs the Dinamic context; until that context is available, the map
 * stays empty and every call retries the build.
 */
package com.taobao.android.dinamicx;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import androidx.annotation.AnyThread;

import com.alibaba.fastjson.JSONObject;
import com.taobao.android.dinamic.Dinamic;
import com.taobao.android.dinamic.property.ScreenTool;
import com.taobao.android.dinamicx.expression.expr_v2.DXExprVar;
import com.taobao.android.dinamicx.widget.utils.DXNavigationBarUtils;
import com.taobao.android.dinamicx.widget.utils.DXScreenTool;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 *
 * desc:全局的缓存变量
 */
public class DXEnvironment {
    public static final String APP = "app";
    /**
     * 平台名称
     */
    public static final String PLATFORM = "platform";

    /**
     * 操作系统描述
     */
    public static final String SYSTEM = "system";

    /**
     * 应用名称
     */
    public static final String APP_NAME = "appName";

    /**
     * 应用版本号
     */
    public static final String APP_VERSION = "appVersion";

    /**
     * 客户端请求的User-Agent
     */
    public static final String USER_AGENT = "userAgent";
    /**
     * Positional placeholders in order: DX version, OS name, OS version, device model, app name,
     * app version.
     */
    public static final String USER_AGENT_FORMAT = "DX/%1$s %2$s/%3$s(%4$s) %5$s/%6$s";

    /**
     * 平台的版本号
     */
    public static final String OS_VERSION = "osVersion";

    /**
     * 设备的能力占位维度，用于定向不同分辨率之间切换资源。
     */
    public static final String DEVICE_PIXEL_RATIO = "devicePixelRatio";

    /**
     * 设备的型号占位维度，用于定向不同终端的资源。
     */
    public static final String DEVICE_MODEL = "deviceModel";

    /**
     * 用于展示设备的屏幕宽高
     */
    public static final String DEVICE_WIDTH = "deviceWidth";
    public static final String DEVICE_HEIGHT = "deviceHeight";

    /**
     * 用于展示状态栏的高度
     */
    public static final String STATUS_BAR_HEIGHT = "statusBarHeight";


    /**
     * 整个全局环境变量
     */
    private static final Map<String, DXExprVar> COMMON_CONFIG = new ConcurrentHashMap<>();
    /**
     * Set only when initCommonConfig returns true, so a missing context leaves it false and the
     * next getConfig call tries again.
     */
    private static boolean sCommonInit = false;

    @AnyThread
    public static synchronized Map<String, DXExprVar> getConfig() {
        if (!sCommonInit) {
            sCommonInit = initCommonConfig();
        }

        return COMMON_CONFIG;
    }

    private static boolean initCommonConfig() {
        Context context = Dinamic.getContext();
        if (context == null) {
            return false;
        }

        //DXEnvironment.system.platform
        JSONObject system = new JSONObject();
        system.put(PLATFORM, "Android");

        //DXEnvironment.system.userAgent
        //DX/${DX version} ${Os Name}/${OS version}(${Device Model}) ${App Name}/${App Version}
        String appVersion = getAppVersion(context);
        String deviceModel = Build.MODEL;
        system.put(OS_VERSION, Build.VERSION.RELEASE);

        String userAgent = String.format(USER_AGENT_FORMAT, "", "Android", Build.VERSION.RELEASE, deviceModel, context.getPackageName(), appVersion);
        system.put(USER_AGENT, userAgent);

        //DXEnvironment.system.deviceModel
        system.put(DEVICE_MODEL, deviceModel);

        //DXEnvironment.system.deviceWidth
        system.put(DEVICE_WIDTH, DXScreenTool.px2ap(context, ScreenTool.px2sp(context, ScreenTool.getScreenWidth(context))));

        // Both screen dimensions go from pixels to sp through ScreenTool and then through
        // DXScreenTool.px2ap, while the bar heights go straight from pixels to px2ap.
        system.put(DEVICE_HEIGHT, DXScreenTool.px2ap(context, ScreenTool.px2sp(context, ScreenTool.getScreenHeight(context))));

        int naviBarHeight = DXNavigationBarUtils.getNavigationBarHeight(context);
        // Stored under a literal key that has no matching constant.
        system.put("naviBarHeight", DXScreenTool.px2ap(context, naviBarHeight));

        // The ratio is the raw width divided by its sp value, rounded; if px2sp turned 1080 pixels
        // into 360, devicePixelRatio would be round(1080 / 360) = 3.
        float deviceWidth = ScreenTool.getScreenWidth(context);
        //DXEnvironment.system.devicePixelRatio
        system.put(DEVICE_PIXEL_RATIO, Math.round(deviceWidth / ScreenTool.px2sp(context, deviceWidth)));

        //DXEnvironment.system.statusBarHeight
        system.put(STATUS_BAR_HEIGHT, DXScreenTool.px2ap(context, DXNavigationBarUtils.getStatusBarHeight(context)));

        //DXEnvironment.app
        JSONObject app = new JSONObject();
        app.put(APP_NAME, context.getPackageName());
        app.put(APP_VERSION, appVersion);

        // Each object is fully built before it is put, and the flag in getConfig is set only after
        // both entries are written.
        COMMON_CONFIG.put(SYSTEM, DXExprVar.ofObject(system));
        COMMON_CONFIG.put(APP, DXExprVar.ofObject(app));

        return true;
    }

    private static String getAppVersion(Context context) {
        try {
            // Flags of 0 request no extra package data; any exception, including a missing
            // package, yields an empty version string.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (Exception e) {
            // ignore
        }
        return "";
    }


}
