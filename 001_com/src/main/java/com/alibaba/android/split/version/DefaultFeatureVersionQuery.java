/*
 * Answers version and size queries for a feature. Anything FeatureManager does not report as
 * dynamic gets an empty string or 0. The version comes from the plugin context that the plugin
 * manager holds for that feature. A missing context or any exception during the lookup also yields
 * the empty string.
 */
package com.alibaba.android.split.version;

import com.alibaba.android.split.FeatureManager;
import com.alibaba.android.split.SplitCompatHolder;
import com.alibaba.android.split.manager.IPluginContainer;

/**
 * 默认的版本查询，直接从framework中进行获取
 */
public class DefaultFeatureVersionQuery implements IFeatureVersionQuery {
    /**
     * 查询feature的版本信息
     *
     * @return 不会为null
     */
    @Override
    public String queryFeatureVersion(String featureName) {
        if (!FeatureManager.getInstance().isDynamicFeature(featureName)) {
            return "";
        }

        try {
            // SplitCompatHolder.get() is cast to IPluginContainer, so a failed cast is caught
            // below like any other exception.
            if (((IPluginContainer) SplitCompatHolder.get()).getPluginManager().getPluginContext(featureName) != null) {
                return ((IPluginContainer) SplitCompatHolder.get()).getPluginManager().getPluginContext(featureName).getFeatureAppVersion();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    @Override
    public long queryFeatureSize(String featureName) {
        if (!FeatureManager.getInstance().isDynamicFeature(featureName)) {
            return 0L;
        }
        // Dynamic features also get 0, so both branches return the same size.
        return 0L;
    }
}
