/*
 * Provides one process-wide entry point for feature status tracking. Registration, removal and
 * status queries pass straight to a single FeatureStatusRegistry, and status changes reach that
 * same registry through the StatusObserveble returned by getStatusObserveble. Because both fields
 * point at the same object, observers registered here receive changes published through that
 * wrapper. The instance is created when Holder is first loaded, which happens on the first
 * getInstance call.
 */
package com.alibaba.android.split.status;

import java.util.concurrent.Executor;

/**
 * 该类管理feature的状态，可以注册监听器或移除监听器
 *
 */
public class FeatureStatusManager {

    public static final String TAG = "FeatureStatusManager";

    public static class Holder {
        public static FeatureStatusManager sFeatureStatusManager = new FeatureStatusManager();
    }

    public final IFeatureRegistry mFeatureStatusRegistry = new FeatureStatusRegistry();
    /**
     * The cast only succeeds because FeatureStatusRegistry implements both IFeatureRegistry and
     * StatusObserveble, so the wrapper and the registry share one cache and one observer map.
     */
    public final StatusObserveble mStatusObserveble = new StatusObservebleInternal(
        (StatusObserveble) mFeatureStatusRegistry);

    public static FeatureStatusManager getInstance() {
        return Holder.sFeatureStatusManager;
    }

    public StatusObserveble getStatusObserveble() {
        return mStatusObserveble;
    }

    /**
     * 注册对应feature的观察者，通过该观察者可以在Feature状态发生变化时，收到回调
     *
     * @param featureName           模块名
     * @param featureStatusObserver 观察者
     * @param executor              指定观察者在哪里执行
     */
    public void registerObserver(String featureName, FeaturesStatusObserver.FeatureStatusObserver featureStatusObserver
            , Executor executor) {
        mFeatureStatusRegistry.registerObserver(featureName, featureStatusObserver, executor);
    }

    public void registerObserver(FeaturesStatusObserver featuresStatusObserver,
                                 Executor executor) {
        mFeatureStatusRegistry.registerObserver(featuresStatusObserver, executor);
    }

    public void unregisterObserver(FeaturesStatusObserver FeaturesStatusObserver) {
        mFeatureStatusRegistry.unregisterObserver(FeaturesStatusObserver);
    }

    public void unregisterObserver(FeaturesStatusObserver.FeatureStatusObserver FeatureStatusObserver) {
        mFeatureStatusRegistry.unregisterObserver(FeatureStatusObserver);
    }

    /**
     * The registry answers from BundleInfoManager rather than from the last notified status, and
     * it yields 0 for a feature it does not know.
     */
    public int getFeatureStatus(String feature) {
        return mFeatureStatusRegistry.getFeatureStatus(feature);
    }
}
