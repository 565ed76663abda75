/*
 * Holds the settings an UltronInstance reads in init: module name, gzip flag, render-error alert
 * and debug mark type. Most of them are set through chained setters that return this.
 */
package com.alibaba.android.ultron.vfw.instance;

/**
 * 实例化UltronInstance的配置信息
 */

public class UltronInstanceConfig {

    public static final int TYPE_REFRESH_NEXT_CREATE = 1; //更新page时，更新当前page的本地缓存，下次使用时生效
    public static final int TYPE_REFRESH_AFTER_DOWNLOAD = 2; //更新page时，下载更新缓存更新当前page数据

    public boolean mGzip = false;//是否压缩
    public String mModuleName;//模块name
    public boolean mUseRenderErrorAlert = true;//模板解析失败时是否弹出错误Dialog
    public int containerRefreshType;
    /**
     * Passed to ViewEngine.setMarkType at init; later changes to the config do not reach an
     * existing instance.
     */
    public int componentDebugMark = UltronInstance.TYPE_WATER_MARK;


    public UltronInstanceConfig moduleName(String moduleName) {
        this.mModuleName = moduleName;
        return this;
    }

    public String getModuleName() {
        return this.mModuleName;
    }

    public UltronInstanceConfig gzip(boolean gzip) {
        this.mGzip = gzip;
        return this;
    }

    /**
     * UltronInstance.resetDMContext also reads this again, so a change here affects contexts
     * created after the change.
     */
    public boolean getGzip() {
        return mGzip;
    }

    public UltronInstanceConfig useRenderErrorAlert(boolean isUse) {
        this.mUseRenderErrorAlert = isUse;
        return this;
    }

    public boolean isUseRenderErrorAlert() {
        return mUseRenderErrorAlert;
    }

    /**
     * 设置容器刷新类型
     * @param refreshType 刷新类型
     * @see UltronInstanceConfig#TYPE_REFRESH_NEXT_CREATE
     * @see UltronInstanceConfig#TYPE_REFRESH_AFTER_DOWNLOAD
     */
    @Deprecated
    public UltronInstanceConfig setContainerRefreshType(int refreshType) {

        this.containerRefreshType = refreshType;
        return this;
    }

    @Deprecated
    public int getContainerRefreshType() {
        return containerRefreshType;
    }

    public int getComponentDebugMark() {
        return componentDebugMark;
    }

    /**
     * Unlike the other setters, this returns nothing and cannot be chained.
     */
    public void setComponentDebugMark(int componentDebugMark) {
        this.componentDebugMark = componentDebugMark;
    }
}
