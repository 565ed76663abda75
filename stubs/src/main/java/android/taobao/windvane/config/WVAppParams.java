// Stand-in for the WindVane SDK: the hosting app's identity as the container sees it.
package android.taobao.windvane.config;

public class WVAppParams {
    public String appKey;
    public String appTag;
    public String appVersion;
    public String[] ucsdkappkeySec;
    public String ttid;
    public String deviceId;
    public UCHASettings ucHASettings;
}
