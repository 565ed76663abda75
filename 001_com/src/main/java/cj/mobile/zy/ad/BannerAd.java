/*
 * Banner ad facade that forwards loading, bidding and id settings to one NativeAdImpl created with
 * AdType2.BANNER and wired to the listener at construction. Callers may set slot, channel or
 * request id, call loadAd, then check isLoaded or isValid; bidding outcomes go back through
 * sendWinNotice or sendLossNotice. The lifecycle callbacks do nothing, and destroy only cancels
 * loading.
 */
package cj.mobile.zy.ad;

import android.content.Context;

import androidx.annotation.RequiresPermission;

import cj.mobile.ad.internal.AdType2;
import cj.mobile.zy.ad.internal.nativead.NativeAdImpl;

public final class BannerAd implements AdLifeControl, IBidding {

    public final NativeAdImpl nativeAd;

    @RequiresPermission(android.Manifest.permission.INTERNET)
    public BannerAd(Context context, String slotId, BannerAdListener bannerAdListener) {
        nativeAd = new NativeAdImpl(context, slotId, AdType2.BANNER);
        // The listener is attached inside the constructor, so it is in place before any loadAd
        // call can run.
        nativeAd.setAdListener(bannerAdListener);
    }

    /**
     * Returns 0 when nativeAd is null, otherwise the price NativeAdImpl reports.
     */
    public int getPrice() {
        if (null == nativeAd) {
            return 0;
        } else {
            return nativeAd.getPrice();
        }
    }

    public String getTagId() {
        if (null == nativeAd) {
            return null;
        } else {
            return nativeAd.getTagId();
        }
    }

    public String getAdmId() {
        if (null == nativeAd) {
            return null;
        } else {
            return nativeAd.getAdmId();
        }
    }

    /**
     * 竞胜方报价
     *
     * @param price 竞胜方报价
     */
    @Override
    public void sendWinNotice(int price) {
        if (null == nativeAd) {
            return;
        }
        nativeAd.sendWinNotice(price);
    }

    /**
     * 竞败方
     *
     * @param price          竞胜方报价
     * @param channel        输方渠道代码
     * @param adid           输方广告tagId
     */
    @Override
    public void sendLossNotice(int price, String channel, String adid) {
        if (null == nativeAd) {
            return;
        }
        nativeAd.sendLossNotice(price, channel, adid);
    }

    /**
     * 触发广告加载
     */
    @RequiresPermission(android.Manifest.permission.INTERNET)
    public void loadAd() {
        // Each load builds a fresh AdRequest with no builder options and passes on only its
        // request parameters.
        AdRequest request = (new AdRequest.Builder()).build();
        nativeAd.loadAd(request.getRequestParams());
    }

    /**
     * Unlike the price, id and notice methods, this and the later delegates have no null guard.
     */
    public boolean isLoaded() {
        return nativeAd.isLoaded();
    }

    /**
     * 广告是否有效
     *
     * @return true 表示广告处于有效状态
     */
    public boolean isValid() {
        // isLoaded is checked first, so for an ad that is not loaded the result is false without
        // asking nativeAd.isValid.
        return isLoaded() && nativeAd.isValid();
    }

    /**
     * 取获广告位id
     *
     * @return 广告位id
     */
    public String getAdSlotId() {
        return nativeAd.getAdSlotId();
    }

    /**
     * 设置广告位id
     *
     * @param adSlotId 广告位id
     */
    public void setAdSlotId(String adSlotId) {
        nativeAd.setAdSlotId(adSlotId);
    }

    /**
     * 设置渠道号
     */
    public void setChannel(String ch) {
        nativeAd.setChannel(ch);
    }

    /**
     * 取获请求id
     */
    public String getRequestId() {
        return nativeAd.getRequestId();
    }

    /**
     * 设置请求id
     */
    public void setRequestId(String requestId) {
        nativeAd.setRequestId(requestId);
    }

    /**
     * 设置点击后是否在应用内弹框 包含下载弹框
     *
     * @param use false 弹框， true 以浏览器打开
     */
    public void openAdInNativeBrowser(boolean use) {
        nativeAd.openAdInNativeBrowser(use);
    }

    /**
     * The AdLifeControl hooks are all empty; the banner does not react to activity lifecycle
     * changes.
     */
    @Override
    public void onStopLifeCycle() {

    }

    @Override
    public void onResumeLifeCycle() {

    }

    @Override
    public void onRestartLifeCycle() {

    }

    @Override
    public void onCreateLifeCycle() {

    }

    @Override
    public void onDestroyLifeCycle() {

    }

    @Override
    public void onPauseLifeCycle() {

    }

    @Override
    public void onStartLifeCycle() {

    }

    @Override
    public void cancel() {
        if (null == nativeAd) {
            return;
        }

        // Cancels through NativeAdImpl first, then cancels its requestTask directly as a second
        // step.
        nativeAd.cancelLoad();
        nativeAd.requestTask.cancel();
    }

    @Override
    public void destroy() {
        // Destroy does nothing beyond cancel, so nativeAd and its listener stay referenced by this
        // object.
        cancel();
    }
}
