/*
 * Decides whether a module can be served from an earlier installed version of itself, and which
 * version that is.
 */
package com.alibaba.android.split.strategy;

import android.content.Context;

/**
 * 定义模块安装依赖的其他模块源策略，比如到底从哪一个版本的现有模块中获取模块类资源等
 */
public interface IFeatureSourceStrategy {
    String getHistoryFeatureSourceVersion(String moduleName);

    boolean installHistoryFeature(Context context, String moduleName,String featureVersion);

    boolean canUseHistoryFeature(String moduleName);

    /**
     * Turns history reuse off completely: it reports no history version, declines every install
     * and reports that no module can use history.
     */
    final class DisabledHistoryFeatureSourceStrategy implements IFeatureSourceStrategy{

        @Override
        public String getHistoryFeatureSourceVersion(String moduleName) {
            return null;
        }

        @Override
        public boolean installHistoryFeature(Context context, String moduleName, String featureVersion) {
            return false;
        }

        @Override
        public boolean canUseHistoryFeature(String moduleName) {
            return false;
        }
    }
}
