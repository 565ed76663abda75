// Stand-in for the Alibaba trade monitor's module description: which SDK, module, version, business,
// app and page a monitor reports for.
package com.alibaba.android.halo.monitor.bean;

public class ModuleInfo {
    public final String sdkName;
    public final String moduleName;
    public final String version;
    public final String bizCode;
    public final String appCode;
    public final String pageId;

    public ModuleInfo(String sdkName, String moduleName, String version, String bizCode, String appCode, String pageId) {
        this.sdkName = sdkName;
        this.moduleName = moduleName;
        this.version = version;
        this.bizCode = bizCode;
        this.appCode = appCode;
        this.pageId = pageId;
    }
}
