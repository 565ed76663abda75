// Stand-in for the Jizhun ad SDK: information about a served ad (always the placeholder).
package cn.hzjizhun.admin.ad.bean;

public class JZAdInfo {
    private final String adId;

    public JZAdInfo(String adId) { this.adId = adId; }

    public String getAdId() { return adId; }

    @Override
    public String toString() { return "JZAdInfo{adId=" + adId + ", network=placeholder}"; }
}
