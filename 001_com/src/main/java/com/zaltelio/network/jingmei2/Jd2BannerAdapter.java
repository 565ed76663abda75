/*
 * Adapts the JADBanner SDK to the UMNCustomBannerAdapter contract. loadBannerAd checks the ids and
 * initialises the SDK through Jd2InitManager. On success, loadAd works out the size from the
 * developer params and the server adSize, builds a JADSlot and loads the banner. Its listener
 * turns SDK callbacks into loadListener and eventListener events. The rendered flag and adView are
 * set on render success; after that, failures count as show errors, and show and getView hand out
 * the view.
 */
package com.zaltelio.network.jingmei2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.jd.ad.sdk.banner.JADBanner;
import com.jd.ad.sdk.banner.JADBannerListener;
import com.jd.ad.sdk.dl.model.JADSlot;
import com.zaltelio.adtype.banner.api.UMNBannerParams;
import com.zaltelio.adtype.banner.custom.UMNCustomBannerAdapter;
import com.zaltelio.core.utils.error.ErrorInfo;
import com.zaltelio.internal.BaseAdConfig;
import com.zaltelio.internal.InitCallback;
import com.zaltelio.utils.BaseUtils;

/**
 * 京媒Banner适配器类
 * 
 * 功能说明：
 * 1. 封装京媒SDK的Banner广告功能
 * 2. 处理Banner广告的加载、渲染、展示和交互事件
 * 3. 支持动态尺寸配置和竞价模式
 * 4. 继承自UMNCustomBannerAdapter实现自定义适配
 * 
 * @see UMNCustomBannerAdapter
 * @see JADBanner
 */
public class Jd2BannerAdapter extends UMNCustomBannerAdapter {
    
    // 自定义日志标签，包含适配器名称
    public final String logTag = customTag + Jd2InitManager.getInstance().getName();
    
    // 京媒Banner广告实例
    public JADBanner jadBanner;
    
    // Banner广告的宽度
    public int width;
    
    // Banner广告的高度
    public int height;
    
    // Banner广告视图
    public View adView;
    
    // 标记广告是否已渲染完成
    public boolean rendered;

    /**
     * 开始加载Banner广告
     * 
     * 流程说明：
     * 1. 检查应用ID和广告位ID
     * 2. 初始化京媒SDK
     * 3. 初始化成功后加载广告
     * 4. 进行错误处理
     * 
     * @param context Android上下文
     * @param config 广告配置信息，包含代码位ID、广告模式等
     */
    @Override
    public void loadBannerAd(Context context, final BaseAdConfig config) {
        // 创建广告信息对象
        this.createADInfo(config);
        
        // 检查广告代码位ID和应用ID是否有效
        if (TextUtils.isEmpty(config.slotConfig.appId) || TextUtils.isEmpty(config.slotConfig.slotId)) {
            // 触发无广告错误回调
            if (loadListener != null) {
                // A missing appId or slotId ends the load before any SDK initialisation and is
                // reported with code 500302; nothing is reported if loadListener is null.
                String errMsg = Jd2InitManager.getInstance().getName() + "appid或 slotid 为空";
                loadListener.onNoAdError(new ErrorInfo("500302", errMsg).setInfo(absUbixInfo));
            }
            return;
        }
        
        // 初始化京媒SDK
        Jd2InitManager.getInstance().initSDK(BaseUtils.getContext(), config, new InitCallback() {
            // An initialisation failure is reported as no-ad with code 500041 and the throwable's
            // message appended; loadAd is never reached on this path.
            @Override
            public void onError(Throwable throwable) {
                // 触发SDK初始化失败回调
                if (loadListener != null) {
                    String errMsg = Jd2InitManager.getInstance().getName() + "初始化失败 " + throwable.getMessage();
                    loadListener.onNoAdError(new ErrorInfo("500041", errMsg).setInfo(absUbixInfo));
                }
            }

            // Loading starts only after initialisation succeeds, because loadAd creates the
            // JADBanner with the SDK context.
            @Override
            public void onSuccess() {
                // 调用广告加载方法
                loadAd();
            }
        });
    }

    /**
     * 加载京媒Banner广告
     * 
     * 功能说明：
     * 1. 配置Banner尺寸参数
     * 2. 解析服务器返回的尺寸信息
     * 3. 创建京媒Banner广告并设置监听器
     * 4. 处理广告的生命周期事件
     */
    private void loadAd() {
        // 配置Banner尺寸参数
        configureSize();

        // 解析服务器返回的尺寸信息
        try {
            // A server adSize keeps the configured width and rescales the height to the server's
            // aspect ratio; the null checks let a missing server config fall through to the
            // configureSize values.
            if (mBaseAdConfig != null && mBaseAdConfig.serverConfig != null && !TextUtils.isEmpty(mBaseAdConfig.serverConfig.adSize)) {
                String target = mBaseAdConfig.serverConfig.adSize;
                // 检查尺寸参数格式是否正确（宽_高）
                if (target.split("_").length > 1) {
                    // 解析服务器返回的宽度和高度
                    int wServer = Integer.parseInt(target.split("_")[0]);
                    // For example, adSize "600_150" with width 320 gives height 320*150/600 = 80
                    // in integer arithmetic. A value without "_" is skipped, and a non-numeric
                    // part or a zero wServer throws into the catch, leaving the configureSize
                    // height.
                    int hServer = Integer.parseInt(target.split("_")[1]);
                    // 根据服务器参数计算实际显示高度
                    height = width * hServer / wServer;
                    showLog(logTag, "----wServer " + wServer + " hServer: " + hServer + " height " + height + " width:" + width);
                }
            }
        } catch (Exception ignore) {
            // 忽略解析异常，使用默认尺寸
        }

        // Logs the final size whether or not the server override applied; this is the size passed
        // to setSize.
        showLog(logTag, " height " + height + " width:" + width);
        
        // 创建京媒广告位参数
        JADSlot slot = new JADSlot.Builder()
                .setSlotID(mBaseAdConfig.slotConfig.slotId)  // 设置广告位ID
                .setSize(width, height)                    // 设置广告尺寸
                .setCloseButtonHidden(false)               // 显示关闭按钮
                .build();
                
        // 创建京媒Banner广告实例并加载
        jadBanner = new JADBanner(BaseUtils.getContext(), slot);
        jadBanner.loadAd(new JADBannerListener() {
            // Nothing is signalled here; readiness is reported from onRenderSuccess, since only
            // that callback supplies the view.
            @Override
            public void onLoadSuccess() {
                // 广告数据加载成功（暂不处理）
            }

            @Override
            public void onLoadFailure(int errCode, String errMsg) {
                // 广告加载失败，触发相应回调
                showLog(logTag, "onAdLoadFailed: " + errMsg);
                if (loadListener != null) {
                    // The rendered flag splits failures: before render they are no-fill (-1000) to
                    // loadListener, after render a show error (-1001) to eventListener. The whole
                    // branch runs only when loadListener is set.
                    if (rendered) {
                        // 展示失败回调
                        if (eventListener != null) {
                            eventListener.onShowError(new ErrorInfo("-1001", "展示失败", errCode + "", errMsg).setInfo(absUbixInfo));
                        }
                    } else {
                        // 无广告填充回调
                        loadListener.onNoAdError(new ErrorInfo("-1000", "没有广告填充", errCode + "", errMsg).setInfo(absUbixInfo));
                    }
                }
            }

            @Override
            public void onRenderSuccess(View view) {
                // 广告渲染成功，设置渲染状态并获取广告视图
                showLog(logTag, "onAdRenderSuccess");
                // rendered is set first so that any later failure callback is routed as a show
                // error; adView is the view that show and getView return.
                rendered = true;
                adView = view;

                if (loadListener != null) {
                    // 检查是否为竞价模式，获取竞价价格
                    try {
                        // In bidding mode (biddingType 1), the SDK price is copied into
                        // absUbixInfo before onAdCacheSuccess, so the caller sees the ecpm with
                        // the ready event. An exception here is printed and does not stop the
                        // cache-success callback.
                        if (mBaseAdConfig.slotConfig.biddingType == 1) {
                            showLog(logTag, "price:" + jadBanner.getExtra().getPrice());
                            absUbixInfo.setBiddingEcpm(jadBanner.getExtra().getPrice());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // 广告准备就绪回调
                    loadListener.onAdCacheSuccess(absUbixInfo);
                }
            }

            @Override
            public void onRenderFailure(int errCode, String errMsg) {
                // 广告渲染失败，触发相应回调
                showLog(logTag, "onAdRenderFailed: " + errMsg);
                if (loadListener != null) {
                    // Same routing as onLoadFailure: no-fill before render, show error after it.
                    if (rendered) {
                        // 展示失败回调
                        if (eventListener != null) {
                            eventListener.onShowError(new ErrorInfo("-1001", "展示失败", errCode + "", errMsg).setInfo(absUbixInfo));
                        }
                    } else {
                        // 无广告填充回调
                        loadListener.onNoAdError(new ErrorInfo("-1000", "没有广告填充", errCode + "", errMsg).setInfo(absUbixInfo));
                    }
                }
            }

            @Override
            public void onExposure() {
                // 广告曝光（展示成功）
                showLog(logTag, "onADExposure");
                // Exposure is the point at which the ad counts as shown; it is forwarded only when
                // an eventListener is attached.
                if (eventListener != null) {
                    eventListener.onAdShow(absUbixInfo);
                }
            }

            @Override
            public void onClick() {
                // 广告被点击
                showLog(logTag, "onAdClick");
                if (eventListener != null) {
                    // Clicks are forwarded with the same absUbixInfo as the other events.
                    eventListener.onAdClick(absUbixInfo);
                }
            }

            @Override
            public void onClose() {
                // 广告被关闭
                showLog(logTag, "onAdDismissed");
                if (eventListener != null) {
                    // The SDK close button, left visible by setCloseButtonHidden(false), leads
                    // here as a dismiss event.
                    eventListener.onAdDismiss(absUbixInfo);
                }
            }
        });
    }

    /**
     * 销毁Banner广告，释放资源
     * 
     * 功能说明：
     * 调用京媒SDK的销毁方法释放内存
     */
    @Override
    public void destory() {
        // jadBanner stays null if loading stopped at the id check or at initialisation, so destory
        // can be called at any point.
        if (jadBanner != null) {
            jadBanner.destroy();
        }
    }

    /**
     * 将Banner广告视图添加到指定容器
     * 
     * 功能说明：
     * 1. 检查广告视图是否准备就绪
     * 2. 将广告视图添加到指定的父容器中
     * 3. 设置适当的布局参数
     * 
     * @param adContainer 广告容器，Banner广告将被添加到此容器中
     */
    @Override
    public void show(ViewGroup adContainer) {
        showLog(logTag, "prepare show");
        // Before onRenderSuccess, adView is null and show does nothing. Once rendered, the view
        // fills the container's width and wraps its height.
        if (adContainer != null && jadBanner != null && adView != null) {
            showLog(logTag, "show");
            // 将广告视图添加到指定容器
            adContainer.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * 返回Banner广告视图
     * 
     * @return 广告视图对象
     */
    @Override
    public View getView() {
        // Null until onRenderSuccess has run.
        return adView;
    }

    /**
     * 配置Banner广告的尺寸参数
     * 
     * 功能说明：
     * 1. 从配置中获取Banner尺寸参数
     * 2. 处理特殊的尺寸参数格式
     */
    private void configureSize() {
        // 从配置中获取Banner尺寸参数
        if (mBaseAdConfig.devConfig instanceof UMNBannerParams) {
            // Only UMNBannerParams supplies a size; otherwise width and height keep their current
            // values, which are 0 on a new adapter.
            width = ((UMNBannerParams) mBaseAdConfig.devConfig).width;
            height = ((UMNBannerParams) mBaseAdConfig.devConfig).height;
            // 处理特殊的尺寸参数格式（如pangle_width和pangle_height）
            if (((UMNBannerParams) mBaseAdConfig.devConfig).map != null) {
                try {
                    // A pangle_width key replaces both width and height. Parsing stops at the
                    // first exception, so if pangle_height is absent or not a number, the new
                    // width is kept alongside the earlier height.
                    if (((UMNBannerParams) mBaseAdConfig.devConfig).map.containsKey("pangle_width")) {
                        width = Integer.parseInt(((UMNBannerParams) mBaseAdConfig.devConfig).map.get("pangle_width").toString());
                        height = Integer.parseInt(((UMNBannerParams) mBaseAdConfig.devConfig).map.get("pangle_height").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
