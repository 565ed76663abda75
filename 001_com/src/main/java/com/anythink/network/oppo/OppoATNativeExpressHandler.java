/*
 * Loads template native ads and tracks their rendering. The constructor fixes the size, and load
 * builds the SDK listener and starts the request. onAdSuccess wraps each returned view through
 * createExpressAds and reports them. Render callbacks then count down pendingCount and report the
 * rendered views once every view has either rendered or failed. expressAds, filled on load
 * success, is searched by view identity to route show, click and close events to the matching ad.
 */
package com.anythink.network.oppo;

import android.content.Context;

import com.anythink.core.api.ATInitMediation;
import com.anythink.core.api.ATSDKUtils;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.heytap.msp.mobad.api.ad.NativeTempletAd;
import com.heytap.msp.mobad.api.listener.INativeTempletAdListener;
import com.heytap.msp.mobad.api.params.INativeTempletAdView;
import com.heytap.msp.mobad.api.params.NativeAdError;
import com.heytap.msp.mobad.api.params.NativeAdSize;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OppoATNativeExpressHandler {
    public static final String TAG = "OppoATNativeExpressHandler";

    public Context context;
    public NativeTempletAd nativeTempletAd;
    public INativeTempletAdListener listener;
    public int width, height;
    public String placementId;

    public List<INativeTempletAdView> adViews;
    public int[] pendingCount; //待渲染数量
    public List<OppoATNativeExpressAd> expressAds; //待渲染广告

    public OppoATNativeExpressHandler(Context context, Map<String, Object> localExtras, String placementId) {
        this.context = context;
        this.placementId = placementId;

        // Width and height default to the screen's pixel size. A positive key_width or key_height
        // in localExtras overrides each one separately, and zero or a missing value keeps the
        // default.
        width = context.getResources().getDisplayMetrics().widthPixels;
        int expressWidth = ATInitMediation.getIntFromMap(localExtras, "key_width");
        if (expressWidth > 0) {
            width = expressWidth;
        }

        height = context.getResources().getDisplayMetrics().heightPixels;
        int expressHeight = ATInitMediation.getIntFromMap(localExtras, "key_height");
        if (expressHeight > 0) {
            height = expressHeight;
        }
    }

    public void load(final OppoATNativeLoadListener loadListener) {
        // The pixel sizes pass through ATSDKUtils.px2dip before going to the SDK's dp setters.
        NativeAdSize nativeAdSize = new NativeAdSize.Builder()
                .setWidthInDp(ATSDKUtils.px2dip(context, width))
                .setHeightInDp(ATSDKUtils.px2dip(context, height))
                .build();
        adViews = new ArrayList<>();
        listener = new INativeTempletAdListener() {
            @Override
            public void onAdSuccess(List<INativeTempletAdView> list) {
                // A null or empty list is reported as an error. Otherwise createExpressAds runs
                // first, so pendingCount and expressAds are set before notifyLoaded hands the
                // views on.
                if (list != null && !list.isEmpty()) {
                    if (loadListener != null) {
                        loadListener.notifyLoaded(list, createExpressAds(list), nativeTempletAd);
                    }
                } else {
                    if (loadListener != null) {
                        loadListener.notifyError("", "INativeTempletAdView list is empty");
                    }
                }
            }

            @Override
            public void onRenderSuccess(INativeTempletAdView adView) {
                // Each rendered view is kept until the countdown ends. When pendingCount reaches
                // 0, the collected views are reported with their matching ads in render order, and
                // the buffer and counter reset.
                adViews.add(adView);
                if (pendingCount != null && pendingCount.length > 0) {
                    pendingCount[0] = pendingCount[0] - 1;
                    if (pendingCount[0] == 0) {
                        if (loadListener != null) {
                            loadListener.notifyRenderSuccess(
                                    adViews,
                                    matchExpressAds(adViews),
                                    nativeTempletAd);
                        }
                        adViews.clear();
                        pendingCount = null;
                    }
                }
            }

            @Override
            public void onRenderFailed(NativeAdError error, INativeTempletAdView adView) {
                // A failed render still counts down. With 3 views where 2 render and 1 fails, the
                // count goes 3, 2, 1, 0 and the last callback reports the 2 rendered views. If
                // none rendered, an error is reported instead.
                if (pendingCount != null && pendingCount.length > 0) {
                    pendingCount[0] = pendingCount[0] - 1;
                    if (pendingCount[0] == 0) {
                        if (adViews.isEmpty()) {
                            if (loadListener != null) {
                                loadListener.notifyError("", "INativeTempletAdView is Render Failed");
                            }
                        } else {
                            if (loadListener != null) {
                                loadListener.notifyRenderSuccess(adViews, matchExpressAds(adViews), nativeTempletAd);
                            }
                            adViews.clear();
                            pendingCount = null;
                        }

                    }
                }

            }

            @Override
            public void onAdClose(INativeTempletAdView adView) {
                // Close is reported as a dislike on the matching ad, and views with no matching ad
                // are ignored.
                OppoATNativeExpressAd expressAd = findExpressAd(adView);
                if (expressAd != null) {
                    expressAd.notifyAdDislikeClick();
                }
            }

            @Override
            public void onAdClick(INativeTempletAdView adView) {
                OppoATNativeExpressAd expressAd = findExpressAd(adView);
                if (expressAd != null) {
                    expressAd.notifyAdClicked();
                }
            }

            @Override
            public void onAdShow(INativeTempletAdView adView) {
                OppoATNativeExpressAd expressAd = findExpressAd(adView);
                if (expressAd != null) {
                    expressAd.notifyAdImpression();
                }
            }

            @Override
            public void onAdFailed(NativeAdError error) {
                if (loadListener != null) {
                    // The SDK's numeric code is passed on as a string.
                    loadListener.notifyError(error.getCode() + "", error.getMsg());
                }
            }
        };

        // nativeTempletAd is assigned before loadAd, and the callbacks read it when they pass it
        // to the load listener.
        nativeTempletAd = new NativeTempletAd(context,
                placementId,
                nativeAdSize,
                listener);
        nativeTempletAd.loadAd();
    }

    private CustomNativeAd[] createExpressAds(List<INativeTempletAdView> adViews) {
        // Both counters start at the number of views. pendingCount belongs to this handler for
        // render tracking, while refCount is shared by the new ads for destroy counting.
        pendingCount = new int[]{adViews.size()};
        int[] refCount = new int[]{adViews.size()}; //广告销毁计数器

        List<OppoATNativeExpressAd> ads = new ArrayList<>();
        for (INativeTempletAdView adView : adViews) {
            OppoATNativeExpressAd expressAd = new OppoATNativeExpressAd(nativeTempletAd, adView, refCount);
            ads.add(expressAd);
        }
        this.expressAds = ads;

        return ads.toArray(new CustomNativeAd[ads.size()]);
    }

    /**
     * Keeps only the ads whose view appears in adViews, matched by reference and in adViews order.
     * The labeled continue stops at the first match for each view.
     */
    private CustomNativeAd[] matchExpressAds(List<INativeTempletAdView> adViews) {
        List<OppoATNativeExpressAd> ads = new ArrayList<>();
        search:
        for (INativeTempletAdView adView : adViews) {
            for (OppoATNativeExpressAd expressAd : expressAds) {
                if (adView == expressAd.getINativeTempletAdView()) {
                    ads.add(expressAd);
                    continue search;
                }
            }
        }

        return ads.toArray(new CustomNativeAd[ads.size()]);
    }

    /**
     * Linear search by reference that returns null when no ad wraps the view.
     */
    private OppoATNativeExpressAd findExpressAd(INativeTempletAdView adView) {
        for (OppoATNativeExpressAd expressAd : this.expressAds) {
            if (expressAd.getINativeTempletAdView() == adView) {
                return expressAd;
            }
        }
        return null;
    }

    /**
     * notifyLoaded fires once per successful request, notifyRenderSuccess once the render
     * countdown ends with at least one view, and notifyError on request failure, an empty result
     * or every render failing.
     */
    public interface OppoATNativeLoadListener {
        void notifyLoaded(final List<INativeTempletAdView> list, CustomNativeAd[] expressAds, NativeTempletAd nativeTempletAd);

        void notifyRenderSuccess(List<INativeTempletAdView> adViews, CustomNativeAd[] expressAds, NativeTempletAd nativeTempletAd);

        void notifyError(String errorcode, String errorMsg);
    }
}
