/*
 * Shows a news web page in an activity hosted through BaseActivity. The page URL comes from intent
 * extra "b" and the title from extra "a". ThemeConfig picks either a TBS WebView or a
 * CustomWebView, and exactly one of the two fields is set. That choice drives every later
 * navigation and teardown call. A bottom-anchored ad container sits over the page, and a native
 * express ad is loaded into it after layout when AdPositionManager has an ad position. Leaving
 * through back or the home button reports exit and stay time to AdPositionManager.
 */
package com.zj.zjsdkplug.internal.news;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.smtt.sdk.WebView;
import com.zj.zjsdk.api.v2.express.ZJNativeExpressAd;
import com.zj.zjsdk.api.v2.express.ZJNativeExpressAdInteractionListener;
import com.zj.zjsdk.api.v2.express.ZJNativeExpressAdLoadListener;
import com.zj.zjsdkplug.internal.base.BaseActivity;
import com.zj.zjsdkplug.internal.config.core.ThemeConfig;
import com.zj.zjsdkplug.internal.feed.ad.AdPositionManager;
import com.zj.zjsdkplug.internal.util.DisplayUtils;
import com.zj.zjsdkplug.internal.util.Logger;
import com.zj.zjsdkplug.internal.web.SystemWebViewLoader;
import com.zj.zjsdkplug.internal.web.TbsWebViewLoader;
import com.zj.zjsdkplug.internal.webview.CustomWebView;

import java.util.List;

public class NewsActivity
        extends BaseActivity {
    public static final String NEWS_TYPE = "news";
    public boolean useTbs;
    public CustomWebView systemWebView;
    public WebView tbsWebView;
    public FrameLayout adContainer;

    public long openTime;

    public static final String TAG = "NewsActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must be set before createContentView, which uses it to decide which web view to build.
        useTbs = ThemeConfig.getInstance().useTbsWebView();
        getActivity()
                .setContentView(createContentView(getActivity().getIntent().getStringExtra("b")));
        initActionBar();
        getActivity().setTitle(getActivity().getIntent().getStringExtra("a"));
        // Deferred to the container's message queue because loadNativeAd sizes the ad from
        // adContainer.getWidth(), which is 0 before layout.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadAdIfConfigured();
            }
        });
    }

    public final void loadAdIfConfigured() {
        if ((!TextUtils.isEmpty(AdPositionManager.getInstance().adPosId))) {
            // Skip the ad when the native express ad API is not available
            try {
                Class.forName(ZJNativeExpressAd.class.getName());
            } catch (Throwable ignore) {
                return;
            }
            loadNativeAd();
        }
    }

    public final void loadNativeAd() {
        // The height is a quarter of the width. If px2dp turns the container width into 360 dp,
        // the request is 360 by 90.
        int w = DisplayUtils.px2dp(getActivity(), adContainer.getWidth());
        int h = w / 4;
        ZJNativeExpressAd.loadAd(getActivity(),
                AdPositionManager.getInstance().adPosId, 1, w, h, false, new ZJNativeExpressAdLoadListener() {
                    @Override
                    public void onAdLoaded(@NonNull List<ZJNativeExpressAd> loaded) {
                        // Only the first loaded ad is shown. An empty list and load errors leave
                        // the container empty.
                        if (!loaded.isEmpty()) {
                            Logger.debug(TAG, "ad loaded");
                            ZJNativeExpressAd ad = loaded.get(0);
                            ad.setInteractionListener(new ZJNativeExpressAdInteractionListener() {
                                @Override
                                public void onNativeExpressAdClick() {
                                    Logger.debug(TAG, "ad click");
                                }

                                @Override
                                public void onNativeExpressAdClose() {
                                    Logger.debug(TAG, "ad close");
                                    // Closing the ad empties and hides the container, so it no
                                    // longer covers the page.
                                    adContainer.removeAllViews();
                                    adContainer.setVisibility(View.GONE);
                                }

                                @Override
                                public void onNativeExpressAdRenderSuccess(View view) {
                                }

                                @Override
                                public void onNativeExpressAdShowError(int code, String msg) {
                                }

                                @Override
                                public void onNativeExpressAdShow() {
                                    Logger.debug(TAG, "ad show");
                                }
                            });
                            ad.showAd(getActivity(), adContainer);
                        }
                    }

                    @Override
                    public void onError(int code, @NonNull String msg) {
                    }
                });

    }

    public final ViewGroup createContentView(String url) {
        FrameLayout rootLayout = new FrameLayout(getActivity());
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Only the chosen web view is created, loaded and stored. The other field stays null.
        if (useTbs) {
            tbsWebView = new WebView(getActivity());
            TbsWebViewLoader.setup(tbsWebView, getActivity(), url, NEWS_TYPE);
            tbsWebView
                    .setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            rootLayout.addView(tbsWebView);
            tbsWebView.loadUrl(url);
        } else {
            systemWebView = new CustomWebView(getActivity());
            SystemWebViewLoader.setup(systemWebView, getActivity(), url, NEWS_TYPE);
            systemWebView
                    .setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            rootLayout.addView(systemWebView);
            systemWebView.loadUrl(url);
        }
        // add ad container
        int margin = DisplayUtils.dp2px(getActivity(), 10.0F);
        adContainer = new FrameLayout(getActivity());
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        // The margins are uneven. If dp2px returns 30, the left and bottom margins are 30 px and
        // the right margin is 15 px.
        layoutParams.setMargins(margin, 0, margin / 2, margin);
        adContainer.setLayoutParams(layoutParams);
        rootLayout.addView(adContainer);
        return rootLayout;
    }

    @Override
    public void onDestroy() {
        // The web view is blanked, detached from its parent and then destroyed. It must still be
        // attached here, or getParent() would be null.
        if (useTbs) {
            tbsWebView
                    .loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            ((ViewGroup) tbsWebView.getParent())
                    .removeView(tbsWebView);
            tbsWebView.destroy();
            tbsWebView = null;
        } else {
            systemWebView
                    .loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            ((ViewGroup) systemWebView.getParent())
                    .removeView(systemWebView);
            systemWebView.destroy();
            systemWebView = null;
        }
    }

    @Override
    public void onResume() {
        // Restarts the timer on every resume, so the stay duration counts only from the last
        // resume to the close.
        openTime = System.currentTimeMillis();
        AdPositionManager.getInstance().onEnter();
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canGoBack()) {
                goBack();
            } else {
                onClose();
            }
            return true;
        }
        return false;
    }

    public final boolean canGoBack() {
        return useTbs ? tbsWebView.canGoBack() : systemWebView.canGoBack();
    }

    public final void goBack() {
        if (useTbs) {
            tbsWebView.goBack();
        } else {
            systemWebView.goBack();
        }
    }

    private void onClose() {
        // Reports exit and the time since the last onResume before finishing, so this path must
        // not run twice per visit.
        AdPositionManager.getInstance().onExit();
        AdPositionManager.getInstance().addStayDuration(System.currentTimeMillis() - openTime);
        getActivity().finish();
    }

    @Override
    public boolean onOptionsItemSelected(@Nullable MenuItem item) {
        if (item != null) {
            if (item.getItemId() == android.R.id.home) {
                if (canGoBack()) {
                    goBack();
                } else {
                    onClose();
                }
                return true;
            }
        }
        return false;
    }

}
