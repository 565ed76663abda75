/*
 * Holds one indexed status frame whose frameItems list records status periods. Each period is
 * given by a start time and a duration rather than by a start and an end, plus a status code. Gson
 * maps the outer and nested fields by their annotated keys, and the list is stored by reference.
 */
package com.yc.nadalsdk.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StatusFrame {

    /**
     * 帧序号
     */
    @SerializedName("index")
    int index;

    @SerializedName("frameItems")
    List<FrameItem> frameItems;

    public List<FrameItem> getFrameItems() {
        return frameItems;
    }

    public void setFrameItems(List<FrameItem> frameItems) {
        this.frameItems = frameItems;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public static class FrameItem {
        /**
         * 起始时间
         */
        @SerializedName("startTime")
        int startTime;
        /**
         * 持续时间
         */
        @SerializedName("duration")
        int duration;
        /**
         * 状态
         */
        @SerializedName("status")
        int status;

        /**
         * The parameters come in the order status, startTime, duration, which differs from the
         * field order. A call that passes (start, duration, status) still compiles and stores the
         * values in the wrong fields.
         */
        public FrameItem(int status, int startTime, int duration) {
            this.status = status;
            this.startTime = startTime;
            this.duration = duration;
        }

        public FrameItem() {

        }

        public int getDuration() {
            return duration;
        }


        public int getStartTime() {
            return startTime;
        }


        public int getStatus() {
            return status;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setStartTime(int startTime) {
            this.startTime = startTime;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
