/*
 * Relays load, show, click, close and error events from a CJ interstitial to the listeners held by
 * an LYInterstitialAdapter, checking each with its peek method before calling get. When a bidding
 * listener is present, load and error also record the ad instance and its load result in the
 * Common maps keyed by adapter.adId, then report a C2S bid result. An error always ends by
 * destroying the adapter's interstitial and clearing its cache entry.
 */
package cj.mobile.interstitial;

import cj.mobile.help.topon.Common;
import cj.mobile.help.topon.LYInterstitialAdapter;
import cj.mobile.listener.CJInterstitialListener;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;

/**
 * 插屏广告竞价监听类，处理广告加载过程中的成功和失败回调
 */
public class BiddingInterstitialListener implements CJInterstitialListener {
    public final LYInterstitialAdapter adapter;
    /**
     * When null, onLoad and onError skip the Common map updates and the bid report.
     */
    public final ATBiddingListener biddingListener; // 竞价结果监听

    public BiddingInterstitialListener(LYInterstitialAdapter adapter, ATBiddingListener biddingListener) {
        this.adapter = adapter;
        this.biddingListener = biddingListener;
    }

    @Override
    public void onLoad() {
        // 广告素材加载完成
        if (LYInterstitialAdapter.peekCacheLoadedListener(adapter) != null) {
            LYInterstitialAdapter.getCacheLoadedListener(adapter).onAdCacheLoaded(); // 通知加载完成
        }
        // 竞价广告 C2S 加载回调
        if (biddingListener != null) {
            Common.cjInterstitialMap.put(adapter.adId, adapter.cjInterstitial);
            Common.isLoadBidding.put(adapter.adId, true); // 标记广告加载成功
            // The eCPM is divided by 100.0 and reported in RMB; for example, 250 becomes 2.5.
            biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(adapter.cjInterstitial.getEcpm() / 100.0, "", null, ATAdConst.CURRENCY.RMB), null);
        }
    }

    @Override
    public void onShow() {
        // 广告成功展示
        if (LYInterstitialAdapter.peekShowListener(adapter) != null) {
            LYInterstitialAdapter.getShowListener(adapter).onInterstitialAdShow(); // 通知展示成功
        }
    }

    @Override
    public void onClick() {
        // 广告点击
        if (LYInterstitialAdapter.peekClickListener(adapter) != null) {
            LYInterstitialAdapter.getClickListener(adapter).onInterstitialAdClicked(); // 通知广告点击
        }
    }

    @Override
    public void onClose() {
        // 广告关闭
        if (LYInterstitialAdapter.peekCloseListener(adapter) != null) {
            LYInterstitialAdapter.getCloseListener(adapter).onInterstitialAdClose(); // 通知广告关闭
        }
    }

    @Override
    public void onError(String code, String message) {
        // 广告加载失败
        if (LYInterstitialAdapter.peekLoadErrorListener(adapter) != null) {
            LYInterstitialAdapter.getLoadErrorListener(adapter).onAdLoadError(code, message); // 通知加载失败
        }
        // 竞价广告 C2S 加载失败回调
        if (biddingListener != null) {
            // The failed instance is stored first and then removed below, leaving only the false
            // flag in isLoadBidding.
            Common.cjInterstitialMap.put(adapter.adId, adapter.cjInterstitial);
            Common.isLoadBidding.put(adapter.adId, false); // 标记广告加载失败
            biddingListener.onC2SBidResult(ATBiddingResult.fail(code)); // 通知竞价失败
        }
        adapter.cjInterstitial.destroy(); // 销毁广告实例

        // 清理缓存
        if (Common.cjInterstitialMap.get(adapter.adId) != null) {
            Common.cjInterstitialMap.get(adapter.adId).destroy();
            Common.cjInterstitialMap.remove(adapter.adId);
        }
    }
}
