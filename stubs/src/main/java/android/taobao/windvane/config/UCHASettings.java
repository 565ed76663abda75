// Stand-in for the WindVane SDK: ids for the UC engine's health reports.
package android.taobao.windvane.config;

public class UCHASettings {
    public String appid;
    public String appSecret;
}
