/*
 * Groups the module, page, version, biz code, app code and page id of one monitored module;
 * AlarmArg.setModuleInfo copies every value except module into an alarm.
 */
package com.alibaba.android.halo.monitor.bean;

import android.text.TextUtils;

/**
 * 标准报警参数模块
 */

public class ModuleInfo {
    public String module;
    public String page;
    public String version;
    public String bizCode;
    public String appCode;
    public String pageid;


    /**
     * Leaves bizCode, appCode and pageid null, which AlarmArg's setters then skip or store as
     * null.
     */
    public ModuleInfo(String module, String page, String version) {
        this(module, page, version, null, null, null);
    }

    public ModuleInfo(String module, String page, String version, String bizCode, String appCode, String pageid) {
        // A null or empty module name falls back to "halo-trade-sdk".
        this.module =  TextUtils.isEmpty(module) ? "halo-trade-sdk" : module;
        this.page = page;
        this.version = version;
        this.bizCode = bizCode;
        this.appCode = appCode;
        this.pageid = pageid;
    }

    public String getModule() {
        return module;
    }

    public String getPage() {
        return page;
    }

    public String getVersion() {
        return version;
    }

    public String getBizCode() {
        return bizCode;
    }

    public String getAppCode() {
        return appCode;
    }

    public String getPageId() {
        return pageid;
    }
}
