/*
 * Singleton entry point for feature version and size lookups. It forwards each call to the
 * replaceable featureVersionQuery field, which starts as a DefaultFeatureVersionQuery.
 */
package com.alibaba.android.split.version;

/**
 * feature版本管理器
 */
public class FeatureVersionManager {

    // 版本查询，默认从framework直接拿回来
    public IFeatureVersionQuery featureVersionQuery = new DefaultFeatureVersionQuery();

    /**
     * The instance is created when getInstance() first touches Holder, and class initialization
     * runs that creation once.
     */
    public static class Holder {
        public final static FeatureVersionManager sFeatureVersionManager = new FeatureVersionManager();
    }

    private FeatureVersionManager() {
    }

    public static FeatureVersionManager getInstance() {
        return Holder.sFeatureVersionManager;
    }

    /**
     * 获取feature的当前版本信息
     */
    public String getCurrentFeatureVersion(String featureName) {
        // If featureVersionQuery is set to null, both getters throw NullPointerException.
        return featureVersionQuery.queryFeatureVersion(featureName);
    }

    /**
     * 获取feature 预估大小
     */
    public long getCurrentFeatureSize(String featureName) {
        return featureVersionQuery.queryFeatureSize(featureName);
    }

}
