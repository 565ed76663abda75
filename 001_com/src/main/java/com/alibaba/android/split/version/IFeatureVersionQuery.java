/*
 * Contract for looking up a feature's version string and estimated size by name.
 */
package com.alibaba.android.split.version;

/**
 * 版本管理器
 */
public interface IFeatureVersionQuery {
    /**
     * 查询feature的版本信息
     */
    String queryFeatureVersion(String featureName);

    long queryFeatureSize(String featureName);
}
