// Stand-in for the Jizhun ad SDK: banner/service ad callbacks.
package cn.hzjizhun.admin.ad.listener;

import cn.hzjizhun.admin.ad.bean.JZAdInfo;
import cn.hzjizhun.admin.exception.JZAdError;

public abstract class JZBannerAdListener {
    public void onAdReceive(JZAdInfo ad) { }
    public void onAdExpose(JZAdInfo ad) { }
    public void onAdClick(JZAdInfo ad) { }
    public void onAdClick(JZAdInfo ad, String skipUrl) { }
    public void onAdClose(JZAdInfo ad) { }
    public void onAdFailed(JZAdError error) { }
}
