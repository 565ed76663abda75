/*
 * Holds the real-time transcription switch and the app page type, mapped by Gson to status and
 * pageType. Each of the two has int constants, a member-less marker annotation and a static method
 * that turns a value into a Chinese label.
 */
package com.yc.nadalsdk.bean.recorder;

import com.google.gson.annotations.SerializedName;

/**
 * @描述: 设备实时转录配置数据
 */
public class RealtimeTranscriptionConfig {
    public final static int STATUS_CLOSE = 0;
    public final static int STATUS_OPEN = 1;

    /**
     * Annotation with no members that tags status ints; it does not limit which values get stored.
     */
    public @interface Status {
    }

    @SerializedName("status")
    @Status
    private int status;//接口脚本开关 0：关闭实时转录， 1：开启实时转录
    /**
     * Maps STATUS_CLOSE and STATUS_OPEN to their labels; any other int, such as 5, gets the
     * unknown-state label instead of an exception.
     */
    public static String getStatusDescription(int status) {
        switch (status) {
            case STATUS_CLOSE:
                return "关闭实时转录";
            case STATUS_OPEN:
                return "开启实时转录";
            default:
                return "未知实时转录开关状态";
        }
    }

    public final static int PAGE_TYPE_CLOSED = 0;//当前页面类型；0：已关闭实时转录
    public final static int PAGE_TYPE_REALTIME_TRANSLATE = 1;//当前页面类型；1：APP实时转录界面
    public final static int PAGE_TYPE_TRANSLATE = 2;//当前页面类型；2：APP翻译界面

    public @interface PageType {
    }

    @SerializedName("pageType")
    @PageType
    private int pageType;//当前页面类型
    /**
     * Uses the same pattern for page types: 0, 1 and 2 get labels, and anything else gets the
     * unknown-page label.
     */
    public static String getPageTypeDescription(int pageType) {
        switch (pageType) {
            case PAGE_TYPE_CLOSED:
                return "已关闭";
            case PAGE_TYPE_REALTIME_TRANSLATE:
                return "APP进入实时转译界面";
            case PAGE_TYPE_TRANSLATE:
                return "APP进入翻译界面";
            default:
                return "未知页面类型";
        }
    }


    public RealtimeTranscriptionConfig(@Status int status, @PageType int pageType) {
        this.status = status;
        this.pageType = pageType;
    }

    public RealtimeTranscriptionConfig() {

    }

    @PageType
    public int getPageType() {
        return pageType;
    }

    @Status
    public int getStatus() {
        return status;
    }

    public void setPageType(@PageType int pageType) {
        this.pageType = pageType;
    }

    public void setStatus(@Status int status) {
        this.status = status;
    }
}
