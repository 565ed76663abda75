/*
 * Public wrapper for a splash ad around one SplashAdViewImpl, which gets the listener, the slot
 * id, every setter, the bidding notices and each Activity lifecycle callback. There is no load
 * method: the constructor passes a default request's params to the view's onAdResponse. Callers
 * construct it, wait on the listener or poll isLoaded and isLoading, then call showAd. cancel runs
 * the destroy lifecycle step before cancelling the view, and destroy is the same as cancel.
 */
package cj.mobile.zy.ad;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.RequiresPermission;

import cj.mobile.zy.ad.internal.view.SplashAdViewImpl;

/**
 * 开屏广告
 */
public final class SplashAd implements AdLifeControl, IBidding {

    public final SplashAdViewImpl splashView;

    /**
     * @param context               context
     * @param adSlotId              广告位id
     * @param splashAdListener      开屏广告事件监听
     */
    @RequiresPermission("android.permission.INTERNET")
    public SplashAd(final Context context, String adSlotId, SplashAdListener splashAdListener) {
        // Delegates with rootWindow set to null, so the view impl is built without a
        // caller-supplied root.
        this(context, adSlotId, null, splashAdListener);
    }

    /**
     * @param context               context
     * @param adSlotId              广告位id
     * @param rootWindow            根view
     * @param splashAdListener      开屏广告事件监听
     */
    @RequiresPermission("android.permission.INTERNET")
    public SplashAd(Context context, final String adSlotId, ViewGroup rootWindow, SplashAdListener splashAdListener) {
        // The listener and slot id are set before onAdResponse below, so both are already on the
        // view when the request params reach it.
        this.splashView = new SplashAdViewImpl(context, rootWindow, null);
        splashView.setSplashAdListener(splashAdListener);
        splashView.setAdSlotId(adSlotId);
        // An empty builder yields default params, and the constructor is the only place in this
        // class where they reach the view.
        AdRequest request = new AdRequest.Builder().build();
        splashView.onAdResponse(request.getParams());
    }

    /**
     * The bidding accessors fall back to 0 or null instead of throwing when no view exists.
     */
    public int getPrice() {
        return splashView == null ? 0 : splashView.getPrice();
    }

    public String getTagId() {
        return splashView == null ? null : splashView.getTagId();
    }

    public String getAdmId() {
        return splashView == null ? null : splashView.getAdmId();
    }

    public boolean isLoaded() {
        return splashView.isLoaded();
    }

    public boolean isValid() {
        // This short-circuits, so the view's validity is asked only once it reports loaded.
        return isLoaded() && splashView.isValid();
    }

    /**
     * 显示开屏广告
     */
    public void showAd() {
        // The cast picks the ViewGroup overload of showAd and passes no container.
        splashView.showAd((ViewGroup) null);
    }

    /**
     * 显示开屏广告
     *
     * @param container 广告容器
     */
    public void showAd(ViewGroup container) {
        splashView.showAd(container);
    }

    /**
     * 设置手势侦听器
     *
     * @param listener 手势侦听器
     */
    public void setOnSensorListener(OnSensorListener listener) {
        if (splashView == null) {
            return;
        }
        splashView.setOnSensorListener(listener);
    }

    @Override
    public void sendWinNotice(final int secondPrice) {
        if (splashView == null) {
            return;
        }
        splashView.sendWinNotice(secondPrice);
    }

    @Override
    public void sendLossNotice(int winPrice, final String secondTagId, final String secondAdmId) {
        if (splashView == null) {
            return;
        }
        splashView.sendLossNotice(winPrice, secondTagId, secondAdmId);
    }

    public String getAdSlotId() {
        return splashView.getAdSlotId();
    }

    public boolean isLoading() {
        return splashView.isLoading();
    }

    public void setAdSlotId(String adSlotId) {
        splashView.setAdSlotId(adSlotId);
    }

    public void setChannel(String channel) {
        splashView.setChannel(channel);
    }

    public String getRequestId() {
        return splashView.getRequestId();
    }

    public void setRequestId(String requestId) {
        splashView.setRequestId(requestId);
    }

    public void openAdInNativeBrowser(boolean openAdInNativeBrowser) {
        splashView.openAdInNativeBrowser(openAdInNativeBrowser);
    }

    /**
     * Activity 生命周期
     */
    @Override
    public void onCreateLifeCycle() {
        splashView.onCreateLifeCycle();
    }

    /**
     * Activity 生命周期
     */
    @Override
    public void onRestartLifeCycle() {
        splashView.onRestartLifeCycle();
    }

    /**
     * Activity 生命周期
     */
    @Override
    public void onStartLifeCycle() {
        splashView.onStartLifeCycle();
    }

    /**
     * Activity 生命周期
     */
    @Override
    public void onResumeLifeCycle() {
        splashView.onResumeLifeCycle();
    }

    /**
     * Activity 生命周期
     */
    @Override
    public void onPauseLifeCycle() {
        splashView.onPauseLifeCycle();
    }

    /**
     * Activity 生命周期
     */
    @Override
    public void onStopLifeCycle() {
        splashView.onStopLifeCycle();
    }

    /**
     * Activity 生命周期
     */
    @Override
    public void onDestroyLifeCycle() {
        // cancel also calls this method, and the null check makes it do nothing when there is no
        // view.
        if (splashView != null) {
            splashView.onDestroyLifeCycle();
        }
    }

    /**
     * 销毁界面并且取消未返回的广告加载
     */
    @Override
    public void cancel() {
        // The destroy lifecycle step runs first, then the view's cancel. If onDestroyLifeCycle was
        // already called, the view gets its destroy step twice.
        onDestroyLifeCycle();
        if (splashView != null) {
            splashView.cancel();
        }
    }

    @Override
    public void destroy() {
        cancel();
    }
}
