/*
 * Holds three track limits and counts as Gson-mapped ints with plain accessors: the most tracks,
 * the most data points in one track, and the number of tracks synced locally.
 */
package com.yc.nadalsdk.bean;

import com.google.gson.annotations.SerializedName;

public class TrackNavigationParams {
    /**
     * 最大轨迹数量
     **/
    @SerializedName("maxTrackCount")
    private int maxTrackCount;

    /**
     * 一条轨迹的数据点最大数量
     **/
    @SerializedName("maxDataPoint")
    private int maxDataPoint;

    /**
     * 手表本地同步轨迹数量
     **/
    @SerializedName("syncTrackCount")
    private int syncTrackCount;

    public int getMaxDataPoint() {
        return maxDataPoint;
    }

    public void setMaxDataPoint(int maxDataPoint) {
        this.maxDataPoint = maxDataPoint;
    }

    public int getMaxTrackCount() {
        return maxTrackCount;
    }

    public void setMaxTrackCount(int maxTrackCount) {
        this.maxTrackCount = maxTrackCount;
    }

    public int getSyncTrackCount() {
        return syncTrackCount;
    }

    /**
     * Nothing here checks syncTrackCount against maxTrackCount, or any value against zero; each
     * setter stores its value as given.
     */
    public void setSyncTrackCount(int syncTrackCount) {
        this.syncTrackCount = syncTrackCount;
    }
}
