/*
 * Reports the app's CPU ABI from the name of its native library directory. A name starting with
 * "arm64" in any case gives arm64-v8a. Every other case gives armeabi-v7a, including a null path
 * or one that is not an existing directory.
 */
package com.alibaba.android.split.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;

/**
 * Cpu架构版本检测工具类
 */
public class CpuArchUtils {


    /**
     * 获取所支持最优的cpu架构信息
     */
    public static String getCurrentRuntimeAbiArchValue(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        // native lib dir下的abi信息可以认为是当前最优的架构
        return getAbiFromNativeLibraryDir(appInfo.nativeLibraryDir);
    }

    /**
     * 工具方法，获取nativeLibraryDir所指定的路径中的Abi信息，如果不存在，默认返回armeabi-v7a
     */
    public static String getAbiFromNativeLibraryDir(String nativeLibraryDir) {
        if (nativeLibraryDir == null) {
            return "armeabi-v7a";
        }
        File libdir = new File(nativeLibraryDir);
        if (!libdir.isDirectory()) {
            return "armeabi-v7a";
        }
        String apkName = libdir.getName();
        // Only the last path segment is checked: .../lib/arm64 gives arm64-v8a, while .../lib/x86
        // falls through to armeabi-v7a.
        if (apkName.toLowerCase().startsWith("arm64")) {
            return "arm64-v8a";
        }
        // 默认的返回armeabi-v7a cpu架构
        return "armeabi-v7a";

    }
}
