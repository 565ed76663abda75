/*
 * Wraps an interstitial ad slot around one InterstitialAdViewImpl built for AdType2.INTERSTITIAL
 * and forwards each call to it. The constructor sets the slot id and the interstitial listener. A
 * caller then loads with default or supplied request parameters, confirms the ad with isLoaded or
 * isValid, and calls show with an Activity. The bidding methods read the price and identifiers
 * from the same view and forward win or loss notices to it, and destroy runs the view's destroy
 * hook before cancelling.
 */
package cj.mobile.zy.ad;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import androidx.annotation.RequiresPermission;

import cj.mobile.ad.internal.AdType2;
import cj.mobile.zy.ad.internal.view.InterstitialAdViewImpl;

/**
 * 插屏
 */
public final class InterstitialAd implements AdLifeControl, IBidding {
    /**
     * Created once in the constructor; each wrapper method delegates to this single public view.
     */
    public final InterstitialAdViewImpl adView;

    @RequiresPermission(Manifest.permission.INTERNET)
    public InterstitialAd(Context context, String adSlotId, InterstitialAdListener listener) {
        adView = new InterstitialAdViewImpl(context, AdType2.INTERSTITIAL, false);
        // The view is built without a slot id, so it is set here before any load reads it.
        adView.setAdSlotId(adSlotId);
        adView.setInterstitialAdListener(listener);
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

    public boolean isLoaded(){
        return adView.isLoaded();
    }

    public boolean isLoading(){
        return adView.isLoading();
    }

    @RequiresPermission(Manifest.permission.INTERNET)
    public void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Uses an empty builder's parameters; the overload below lets a caller send its own.
        adView.loadAd(adRequest.getRequestParams());
    }

    @RequiresPermission(Manifest.permission.INTERNET)
    public  void loadAd(AdRequest adRequest){
        // adRequest must be non-null, because its parameters are read without a check.
        adView.loadAd(adRequest.getRequestParams());
    }

    public boolean isValid(){
        // Requires a finished load first; isAdValid is only asked once isLoaded is true.
        return isLoaded() && adView.isAdValid();
    }

    /**
     * 调用显示插屏广告。
     */

    public void show(Activity activity) {
        // Nothing here checks isValid, so callers should confirm it before showing in the given
        // Activity.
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
    public String getRequestId(){
        return this.adView.getRequestId();
    }


    /**
     * 设置请求id。
     */
    public void setRequestId(String requestId){
        this.adView.setRequestId(requestId);
    }

    public void openAdInNativeBrowser(boolean enable) {
        this.adView.setOpensNativeBrowser(enable);
    }
    public void setClickBackClose(boolean clickBackClose) {
        // Forwarded unchanged; the view decides how the flag affects closing.
        adView.setClickBackClose(clickBackClose);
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
        // This is the only lifecycle callback that reaches the view; the other six bodies are
        // empty.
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
        // The view's destroy hook runs before the view is cancelled.
        onDestroyLifeCycle();
        cancel();
    }
}
