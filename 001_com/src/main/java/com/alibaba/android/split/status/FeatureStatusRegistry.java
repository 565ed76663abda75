/*
 * Keeps the last status reported for each feature and a map of observers, and delivers each change
 * off the caller's thread. notifyFeatureStatusChange first records the status in the cache. It
 * then hands the change to every registered wrapper, but only when BundleInfoManager knows the
 * feature and its status is not -1. Each wrapper copies itself into a Runnable and runs it on the
 * observer's Executor or, if none was given, on SplitTaskExecutor's disk-IO executor. Registration
 * replays cached statuses, so observers that register late still see earlier changes. All access
 * to the observer map and all dispatch happen under the mObservers lock.
 */
package com.alibaba.android.split.status;

import android.text.TextUtils;

import com.alibaba.android.split.executor.SplitTaskExecutor;
import com.android.tools.bundleInfo.BundleInfoManager;
import com.android.tools.bundleInfo.DynamicFeatureInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * 该类用于监听Feature状态变化的注册类，当监听的Feature状态有变化时，会接收到事件
 *
 */
public class FeatureStatusRegistry implements IFeatureRegistry, StatusObserveble {
    /**
     * Holds the last status passed to notifyFeatureStatusChange for each feature name.
     * ConcurrentHashMap rejects null keys, so a null featureName throws at the put.
     */
    public Map<String, Integer> mFeatureStatusCache = new ConcurrentHashMap<>();
    /**
     * This is a plain HashMap guarded by synchronized (mObservers). Because it is keyed by the
     * observer instance, registering the same instance again replaces its wrapper. A
     * single-feature observer registered for a second feature therefore stops hearing about the
     * first.
     */
    public Map<Object, FeaturesStatusObserver> mObservers;

    public SplitTaskExecutor splitTaskExecutor;

    public FeatureStatusRegistry() {
        splitTaskExecutor = SplitTaskExecutor.getInstance();
        mObservers = new HashMap<>();
    }

    @Override
    public void registerObserver(final String featureName,
                                 final FeaturesStatusObserver.FeatureStatusObserver FeatureStatusObserver,
                                 Executor executor) {
        // The wrapper stores the watched feature name and no all-features observer, so run() only
        // forwards updates whose name equals featureName.
        StatusObserverWrapper featuresStatusObserver = new StatusObserverWrapper(featureName, FeatureStatusObserver, null, executor);
        synchronized (mObservers) {
            // Observers are keyed by the observer itself, so each instance keeps its own wrapper and
            // unregistering one leaves the others of the same class registered.
            mObservers.put(FeatureStatusObserver,
                           featuresStatusObserver);
            //监听时必须要判断是否已经有历史值，并立即尝试回调一次
            if (mFeatureStatusCache.containsKey(featureName)) {
                // The replay is queued on the executor like any other change, so it may run after
                // this method returns.
                featuresStatusObserver.onFeaturesStatusChange(featureName, mFeatureStatusCache.get(featureName));
            }
        }
    }

    @Override
    public void registerObserver(FeaturesStatusObserver featuresStatusObserver,
                                 Executor executor) {
        // A null feature name makes run() send every update to featuresStatusObserver.
        StatusObserverWrapper statusObserverWrapper = new StatusObserverWrapper(null, null, featuresStatusObserver, executor);
        synchronized (mObservers) {
            mObservers.put(featuresStatusObserver,
                           statusObserverWrapper);
            //观察者必须要判断是否已经有历史值，并立即尝试回调一次
            if (mFeatureStatusCache.size() > 0) {
                // One task is queued per cached feature. For example, three cached features give
                // three callbacks, in the map's iteration order.
                for (Map.Entry<String, Integer> entry : mFeatureStatusCache.entrySet()) {
                    statusObserverWrapper.onFeaturesStatusChange(
                        entry.getKey(), entry.getValue());
                }
            }
        }
    }

    @Override
    public void unregisterObserver(FeaturesStatusObserver.FeatureStatusObserver FeatureStatusObserver) {
        synchronized (mObservers) {
            // The wrapper is found through the observer's equals and hashCode. Removing an
            // observer that was never registered has no effect.
            mObservers.remove(FeatureStatusObserver);
        }
    }

    @Override
    public void unregisterObserver(FeaturesStatusObserver FeatureStatusObserver) {
        synchronized (mObservers) {
            mObservers.remove(FeatureStatusObserver);
        }
    }

    @Override
    public void notifyFeatureStatusChange(String featureName, int featureStatus) {
        synchronized (mObservers) {
            DynamicFeatureInfo dynamicFeatureInfo =
                BundleInfoManager.instance().getDynamicFeatureInfo(featureName);
            // The cache is written before the check below, so a change that is not delivered now
            // is still replayed to observers that register later.
            mFeatureStatusCache.put(featureName, featureStatus);
            if (null != dynamicFeatureInfo && -1 != dynamicFeatureInfo.status) {
                // Every wrapper receives every change, and each one filters by feature name in
                // run(), not here.
                Iterator<FeaturesStatusObserver> it = mObservers.values().iterator();
                while (it.hasNext()) {
                    FeaturesStatusObserver featuresStatusObserver = it.next();
                    featuresStatusObserver.onFeaturesStatusChange(
                        featureName, featureStatus);
                }
            }
        }
    }

    @Override
    public void invalidHistoryFeatureInfo(final String oldVersion, String featureName) {
        synchronized (mObservers) {
            DynamicFeatureInfo dynamicFeatureInfo =
                BundleInfoManager.instance().getDynamicFeatureInfo(featureName);
            // When the stored appVersion differs from oldVersion, every observer is sent status
            // -1. The cache is left untouched, so later registrants still replay the old value.
            if (null != dynamicFeatureInfo && !dynamicFeatureInfo.appVersion.equals(oldVersion)) {
                Iterator<FeaturesStatusObserver> it = mObservers.values().iterator();
                while (it.hasNext()) {
                    FeaturesStatusObserver featuresStatusObserver = it.next();
                    //版本不一致，通知以前的历史安装记录已失效
                    featuresStatusObserver.onFeaturesStatusChange(
                        featureName, -1);
                }
            }
        }
    }

    @Override
    public int getFeatureStatus(String feature) {
        // The lookup runs twice, and mFeatureStatusCache is not consulted. A feature unknown to
        // BundleInfoManager reports 0.
        if (BundleInfoManager.instance().getDynamicFeatureInfo(feature) != null) {
            return BundleInfoManager.instance().getDynamicFeatureInfo(feature).status;
        }
        return 0;
    }

    /**
     * Serves both as a registered observer and as the queued task. Registered instances carry only
     * targets and an executor, while the copies made per change also carry updateFeatureName and
     * mStatus.
     */
    public class StatusObserverWrapper implements FeaturesStatusObserver, Runnable {

        public FeaturesStatusObserver.FeatureStatusObserver featureStatusObserver;
        public FeaturesStatusObserver featuresStatusObserver;
        public final Executor mExecutor;
        // 只关注的模块,如果为null,则关注所有的模块
        public String mFatureName;

        /**
         * Set only on the per-change copies and read in run(). Both fields stay unset on the
         * registered instance.
         */
        public String updateFeatureName;
        public int mStatus;

        public StatusObserverWrapper(String featureName, final FeaturesStatusObserver.FeatureStatusObserver featureStatusObserver,
                              final FeaturesStatusObserver featuresStatusObserver, Executor executor) {
            this.featureStatusObserver = featureStatusObserver;
            this.featuresStatusObserver = featuresStatusObserver;
            this.mFatureName = featureName;
            this.mExecutor = executor;
        }

        @Override
        public void onFeaturesStatusChange(String featureName, int status) {
            // Each dispatch runs on its own copy, so pending changes keep their own feature and status.
            StatusObserverWrapper task = new StatusObserverWrapper(mFatureName, featureStatusObserver, featuresStatusObserver, mExecutor);
            task.updateFeatureName = featureName;
            task.mStatus = status;

            // A caller-supplied executor takes precedence. A null executor falls back to the
            // shared disk-IO executor.
            if (null != mExecutor) {
                mExecutor.execute(task);
            } else {
                splitTaskExecutor.executeOnDiskIO(task);
            }
        }

        @Override
        public void run() {
            // A wrapper watching feature "a" calls onFeatureStatusChange for an update to "a". For
            // an update to "b" it reaches the else branch, and because its featuresStatusObserver
            // is null the update is dropped. An all-features wrapper always takes the else branch.
            if (!TextUtils.isEmpty(mFatureName) && mFatureName.equals(updateFeatureName)) {
                // 如果指定了关注的模块, 直接走这个分支.
                featureStatusObserver.onFeatureStatusChange(mStatus);
            } else {
                // 如果没有指定关注的模块, 走这个分支, 返回所有模块的更新
                if (null != featuresStatusObserver) {
                    featuresStatusObserver.onFeaturesStatusChange(
                        updateFeatureName, mStatus);
                }
            }

        }
    }

}
