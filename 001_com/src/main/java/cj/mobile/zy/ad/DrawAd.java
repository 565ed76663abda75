/*
 * Presents a draw-style feed ad slot as a bidding-capable ad by delegating to one NativeAdImpl
 * built for AdType2.DRAW. The constructor binds the slot id and listener, and loadAd starts a
 * request with default parameters. The bidding methods read the price and identifiers from that
 * same instance and forward win or loss notices to it.
 */
package cj.mobile.zy.ad;

import android.Manifest;
import android.content.Context;

import androidx.annotation.RequiresPermission;

import cj.mobile.ad.internal.AdType2;
import cj.mobile.zy.ad.internal.nativead.NativeAdImpl;

/**
 * 信息流
 */
public final class DrawAd implements AdLifeControl, IBidding {
    /**
     * Created once in the constructor and used by every method; it is public, so callers can also
     * reach it directly.
     */
    public final NativeAdImpl nativeAd;

    @RequiresPermission(Manifest.permission.INTERNET)
    public DrawAd(Context context, String adSlotId, DrawAdListener listener) {
        nativeAd = new NativeAdImpl(context, adSlotId, AdType2.DRAW);
        nativeAd.setDrawAdListener(listener);
    }

    /**
     * 获取出价
     */
    public int getPrice() {
        // Returns 0 when there is no native ad, so a bidder reading the price gets a number rather
        // than an exception.
        return nativeAd == null ? 0 : nativeAd.getPrice();
    }

    /**
     * 资源标识
     */
    public String getTagId() {
        return nativeAd == null ? null : nativeAd.getTagId();
    }

    /**
     * 广告标识
     */
    public String getAdmId() {
        return nativeAd == null ? null : nativeAd.getAdmId();
    }

    /**
     * 竞胜通知
     */
    @Override
    public void sendWinNotice(int price) {
        if (nativeAd == null) {
            return;
        }
        nativeAd.sendWinNotice(price);
    }

    /**
     * 竞败通知
     */
    @Override
    public void sendLossNotice(int price, String adnId, String winPrice) {
        if (nativeAd == null) {
            return;
        }
        nativeAd.sendLossNotice(price, adnId, winPrice);
    }

    @RequiresPermission(Manifest.permission.INTERNET)
    public void loadAd() {
        // Uses the builder's defaults; unlike the interstitial and full-screen wrappers, there is
        // no overload here that accepts a caller's request.
        AdRequest adRequest = new AdRequest.Builder().build();
        nativeAd.loadAd(adRequest.getRequestParams());
    }

    public boolean isLoaded() {
        return nativeAd.isLoaded();
    }

    public boolean isValid() {
        // Short-circuits, so the native ad's own validity check runs only after loading has
        // finished; an unloaded ad counts as invalid.
        return isLoaded() && nativeAd.isAdValid();
    }

    public String getAdSlotId() {
        return nativeAd.getAdSlotId();
    }

    public void setAdSlotId(String adSlotId) {
        nativeAd.setAdSlotId(adSlotId);
    }

    public void setChannel(String channel) {
        nativeAd.setChannel(channel);
    }

    public String getRequestId() {
        return nativeAd.getRequestId();
    }

    public void setRequestId(String requestId) {
        nativeAd.setRequestId(requestId);
    }

    public void openAdInNativeBrowser(boolean enable) {
        nativeAd.setOpensNativeBrowser(enable);
    }

    @Override
    public void onCreateLifeCycle() {

    }

    @Override
    public void onStartLifeCycle() {

    }

    @Override
    public void onResumeLifeCycle() {

    }

    @Override
    public void onPauseLifeCycle() {

    }

    @Override
    public void onStopLifeCycle() {

    }

    @Override
    public void onDestroyLifeCycle() {

    }

    @Override
    public void onRestartLifeCycle() {

    }

    @Override
    public void cancel() {
        if (nativeAd != null) {
            nativeAd.cancel();
            // Cancelling the ad is followed by stopping its request manager as part of the same
            // teardown.
            nativeAd.requestManager.stop();
        }
    }

    @Override
    public void destroy() {
        // Teardown is the same as cancel; onDestroyLifeCycle is not called, and it has an empty
        // body here.
        cancel();
    }
}
