/*
 * Wraps a full-screen video ad slot around one InterstitialAdViewImpl built for AdType2.FULLSCREEN
 * and forwards every call to it. The constructor sets the slot id and the full-screen video
 * listener. A caller then loads with default or supplied request parameters, checks isLoaded or
 * isValid, and calls show with an Activity. The bidding methods pass the price, identifiers and
 * win or loss notices through the same view, and destroy runs the view's destroy hook before
 * cancelling.
 */
package cj.mobile.zy.ad;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import androidx.annotation.RequiresPermission;

import cj.mobile.ad.internal.AdType2;
import cj.mobile.zy.ad.internal.view.InterstitialAdViewImpl;

/**
 * 全屏视频
 */
public final class FullScreenVideoAd implements AdLifeControl, IBidding {
    /**
     * Created once in the constructor; every wrapper method delegates to this single public view.
     */
    public final InterstitialAdViewImpl adView;

    @RequiresPermission(Manifest.permission.INTERNET)
    public FullScreenVideoAd(Context context, String adSlotId, FullScreenVideoAdListener listener) {
        adView = new InterstitialAdViewImpl(context, AdType2.FULLSCREEN, false);
        // The view's constructor takes no slot id, so it is assigned here, before any load can
        // read it.
        adView.setAdSlotId(adSlotId);
        adView.setFullScreenVideoAdListener(listener);
    }

    /**
     * 获取出价
     */
    public int getPrice() {
        return adView.getPrice();
    }

    /**
     * 资源标识
     */
    public String getTagId() {
        return adView.getTagId();
    }

    /**
     * 广告标识
     */
    public String getAdmId() {
        return adView.getAdmId();
    }

    /**
     * 竞胜通知
     */
    @Override
    public void sendWinNotice(int price) {
        if (adView == null) {
            return;
        }
        adView.sendWinNotice(price);
    }

    /**
     * 竞败通知
     */
    @Override
    public void sendLossNotice(int price, String adnId, String winPrice) {
        if (adView == null) {
            return;
        }
        adView.sendLossNotice(price, adnId, winPrice);
    }

    public String getAdSlotId() {
        return adView.getAdSlotId();
    }

    public boolean isLoaded() {
        return adView.isLoaded();
    }

    public boolean isLoading() {
        return adView.isLoading();
    }

    @RequiresPermission(Manifest.permission.INTERNET)
    public void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Sends the parameters of an empty builder; use the overload below to send custom ones.
        adView.loadAd(adRequest.getRequestParams());
    }

    @RequiresPermission(Manifest.permission.INTERNET)
    public void loadAd(AdRequest adRequest) {
        // adRequest must not be null, because its parameters are read directly.
        adView.loadAd(adRequest.getRequestParams());
    }

    public boolean isValid() {
        // Both a finished load and the view's own check are required; isAdValid is not consulted
        // before loading.
        return isLoaded() && adView.isAdValid();
    }

    /**
     * 调用显示全屏视频广告。
     */

    public void show(Activity activity) {
        // Takes an Activity, not the Context given at construction. Nothing here checks isValid
        // first, so callers should check it before showing.
        adView.show(activity);
    }

    public void setOnSensorListener(OnSensorListener listener) {
        if (adView == null) {
            return;
        }
        adView.setOnSensorListener(listener);
    }

    /**
     * 设置渠道号。
     */
    public void setChannel(String channel) {
        adView.setChannel(channel);
    }

    /**
     * 获取请求id。
     */
    public String getRequestId() {
        return this.adView.getRequestId();
    }


    /**
     * 设置请求id。
     */
    public void setRequestId(String requestId) {
        this.adView.setRequestId(requestId);
    }

    public void openAdInNativeBrowser(boolean enable) {
        this.adView.setOpensNativeBrowser(enable);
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
        // Of the seven lifecycle callbacks, this is the only one that reaches the view; the other
        // six are empty.
        adView.onDestroyLifeCycle();
    }

    @Override
    public void onRestartLifeCycle() {

    }

    @Override
    public void cancel() {
        adView.cancel();
    }

    @Override
    public void destroy() {
        // The view's destroy hook runs first, and the view is cancelled afterwards.
        onDestroyLifeCycle();
        cancel();
    }
}
