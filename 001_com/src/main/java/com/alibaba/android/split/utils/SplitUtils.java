package com.alibaba.android.split.utils;

import com.alibaba.android.split.SplitCompatHolder;
import com.alibaba.android.split.SplitIdGetterHolder;
import com.alibaba.android.split.access.AbstractAccessSplitDetector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 辅组工具
 *
 */

public class SplitUtils {

    /**
     * If reflection fails below, this stays an empty list and isSplitClass always returns false.
     */
    public static List<String> VISIT_FEATURE_CLASSES = new ArrayList<>();

    static {
        try {
            // 通过反射加载生成的AccessSplitDetectorImpl，收集feature的访问类
            VISIT_FEATURE_CLASSES = Arrays.asList(((AbstractAccessSplitDetector) Class.forName("com.alibaba.android.split.access.AccessSplitDetectorImpl").newInstance()).getAccessClasses());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Description
     *
     * @return true means main app visits a feature class
     * @apiNote 是否为特性app的类
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean isSplitClass(String featurePackageClassName) {
        return VISIT_FEATURE_CLASSES.contains(featurePackageClassName);
    }


    /**
     * Description
     *
     * @return true means feature blob file has downloaded
     * @apiNote 是否下载了feature的blob文件（非真正安装）
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean isFeatureHasDownloaded(String featureName) {
        // Any failure, such as a missing holder, is logged and reported as not downloaded.
        try {
            // This only checks that the split file exists, not that the feature is installed.
            return SplitCompatHolder.get().getSplitFileLogic().splitApkFile(featureName).exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Description
     *
     * @return true means feature install success
     * @apiNote 是否成功安装Feature
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean isFeatureInstalled(String featureName) {
        return SplitIdGetterHolder.get().getIds().contains(featureName);
    }
}
