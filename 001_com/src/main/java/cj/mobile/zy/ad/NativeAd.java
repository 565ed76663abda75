/*
 * Public wrapper for a native ad. The constructor builds one NativeAdImpl for the given slot with
 * the NATIVE type and attaches the listener, and every later call forwards to that single impl.
 * Callers load with loadAd, check isLoaded or isValid, and report bidding results through the win
 * or loss notice. The Activity lifecycle callbacks do nothing here, so teardown goes through
 * cancel or destroy.
 */
package cj.mobile.zy.ad;

import android.content.Context;

import androidx.annotation.RequiresPermission;

import cj.mobile.ad.internal.AdType2;
import cj.mobile.zy.ad.internal.nativead.NativeAdImpl;

/**
 * 原生广告
 */
public final class NativeAd implements AdLifeControl, IBidding {

    public final NativeAdImpl adImpl;

    /**
     * @param context       context
     * @param adSlotId      广告位id
     * @param adLoadListener 广告事件监听
     */
    @RequiresPermission("android.permission.INTERNET")
    public NativeAd(final Context context, String adSlotId, NativeAdListener adLoadListener) {
        // The ad type is fixed to NATIVE here, and the listener is attached straight after, before
        // loadAd can be called.
        this.adImpl = new NativeAdImpl(context, adSlotId, AdType2.NATIVE);
        adImpl.setListener(adLoadListener);
    }

    public int getPrice() {
        return adImpl == null ? 0 : adImpl.getPrice();
    }

    public String getTagId() {
        return adImpl == null ? null : adImpl.getTagId();
    }

    public String getAdmId() {
        return adImpl == null ? null : adImpl.getAdmId();
    }

    @Override
    public void sendWinNotice(final int secondPrice) {
        if (adImpl == null) {
            return;
        }
        adImpl.sendWinNotice(secondPrice);
    }

    @Override
    public void sendLossNotice(int winPrice, final String secondTagId, final String secondAdmId) {
        if (adImpl == null) {
            return;
        }
        adImpl.sendLossNotice(winPrice, secondTagId, secondAdmId);
    }

    /**
     * 加载广告
     */
    @RequiresPermission("android.permission.INTERNET")
    public void loadAd() {
        // A request holds only the default params from an empty builder; this class adds nothing
        // to them before handing them to the impl.
        AdRequest request = new AdRequest.Builder().build();
        adImpl.onAdResponse(request.getParams());
    }

    public boolean isLoaded() {
        return adImpl.isLoaded();
    }

    public boolean isValid() {
        // This short-circuits, so the impl's own validity check is asked only once the ad reports
        // loaded.
        return isLoaded() && adImpl.isValid();
    }

    public String getAdSlotId() {
        return adImpl.getAdSlotId();
    }

    public void setAdSlotId(String adSlotId) {
        adImpl.setAdSlotId(adSlotId);
    }

    public void setChannel(String channel) {
        adImpl.setChannel(channel);
    }

    public String getRequestId() {
        return adImpl.getRequestId();
    }

    public void setRequestId(String requestId) {
        adImpl.setRequestId(requestId);
    }

    public void openAdInNativeBrowser(boolean openAdInNativeBrowser) {
        adImpl.openAdInNativeBrowser(openAdInNativeBrowser);
    }

    @Override
    public void onCreateLifeCycle() {

    }

    @Override
    public void onRestartLifeCycle() {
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

    /**
     * 销毁界面并且取消未返回的广告加载
     */
    @Override
    public void cancel() {
        if (adImpl != null) {
            // The impl is released first and its loader's pending request is cancelled after; both
            // steps run only when the impl exists.
            adImpl.release();
            adImpl.loader.cancel();
        }
    }

    @Override
    public void destroy() {
        cancel();
    }
}
