// Stand-in for the IM (DingPaaS AIM) SDK: engine settings (kept as given; nothing here goes to a network).
package com.alibaba.dingpaas.base;

public class DPSSettingService implements java.io.Serializable {
    public String dataPath;
    public String appID;
    public String appKey;
    public String appName;
    public String appVersion;
    public String deviceId;
    public String deviceName;
    public String deviceType;
    public String deviceLocale;
    public String osName;
    public String osVersion;
    public DPSEnvType envType = DPSEnvType.ENV_TYPE_ONLINE;
    public String longlinkServerAddress;
    public String fileUploadServerAddress;
    public java.util.ArrayList<DPSMediaHost> mediaHost = new java.util.ArrayList<>();
    public DPSAuthTokenCallback authTokenCallback;
}
