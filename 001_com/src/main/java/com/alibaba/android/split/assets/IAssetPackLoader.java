/*
 * Strategy that AssetsLoader.load hands itself to, so an implementation can read its seeds and
 * listeners.
 */
package com.alibaba.android.split.assets;

public interface IAssetPackLoader {
    //真正加载资源库的部分
    void load(AssetsLoader loader);
}
