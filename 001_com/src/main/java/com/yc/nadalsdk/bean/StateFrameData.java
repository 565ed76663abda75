/*
 * Holds one numbered frame of state data: frameIndex identifies the frame, and stateDataList holds
 * its time spans, each with a start time, an end time and a motion type code. Gson fills both
 * levels from JSON. The list is stored by reference and stays null when its key is absent.
 */
package com.yc.nadalsdk.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StateFrameData {
    /**
     * 帧序号
     */
    @SerializedName("frameIndex")
    int frameIndex;

    @SerializedName("stateDataList")
    List<StateDataItem> stateDataList;

    public int getFrameIndex() {
        return frameIndex;
    }

    public void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
    }

    public List<StateDataItem> getStateDataList() {
        return stateDataList;
    }

    public void setStateDataList(List<StateDataItem> stateDataList) {
        this.stateDataList = stateDataList;
    }

    /**
     * Being static, it can be created without an enclosing StateFrameData. It has only the
     * implicit no-argument constructor, so its fields are filled by setters or by deserialization.
     */
    public static class  StateDataItem{
        /**
         * 开始时间
         */
        @SerializedName("startTime")
        int startTime;

        /**
         * 结束时间
         */
        @SerializedName("endTime")
        int endTime;

        /**
         * 运动类型
         */
        @SerializedName("motionType")
        int motionType;

        public int getEndTime() {
            return endTime;
        }

        public void setEndTime(int endTime) {
            this.endTime = endTime;
        }

        public int getMotionType() {
            return motionType;
        }

        public void setMotionType(int motionType) {
            this.motionType = motionType;
        }

        public int getStartTime() {
            return startTime;
        }

        public void setStartTime(int startTime) {
            this.startTime = startTime;
        }
    }
}
