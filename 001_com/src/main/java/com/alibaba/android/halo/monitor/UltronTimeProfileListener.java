/*
 * Turns Ultron time-profile callbacks into AlarmMonitor events. A response-parse trace becomes
 * parse start and success, and the end of a bind-view trace becomes a floor render start and
 * success pair. Stage callbacks are ignored.
 */
package com.alibaba.android.halo.monitor;

import com.taobao.android.ultron.common.utils.TimeProfileUtil;

/**
 * <b>功能 </b>：将Ultron耗时统计转发给AlarmMonitor<br> .
 */
public class UltronTimeProfileListener implements TimeProfileUtil.TimeProfileListener {
    public static final String TRACE_ULTRON_PARSE = "ParseResponse";
    public AlarmMonitor alarmMonitor;
    public static final String TRACE_BIND_VIEW = "RecyclerViewBindView";

    public UltronTimeProfileListener(AlarmMonitor alarmMonitor) {
        this.alarmMonitor = alarmMonitor;
    }

    @Override
    public void start(String traceName, String traceInfo) {
        switch (traceName) {
            case TRACE_ULTRON_PARSE:
                alarmMonitor.commitUltronParseStart();
                break;
        }
    }

    @Override
    public void stage(String traceName, String traceInfo, long timeSpan) {

    }

    @Override
    public void stageFromStart(String traceName, String traceInfo, long timeSpan) {

    }

    @Override
    public void end(String traceName, String traceInfo, long timeSpan) {
        switch (traceName) {
            case TRACE_ULTRON_PARSE:
                alarmMonitor.commitUltronParseSuccess();
                break;
            case TRACE_BIND_VIEW:
                // Start and success are committed back to back, so the floor duration comes from
                // timeSpan. If timeSpan is 0, the commit chain times the event from the start just
                // recorded, giving close to 0.
                alarmMonitor.commitFloorRenderStart("dinamicx", getFloorName(traceInfo));
                alarmMonitor.commitFloorRenderSuccess("dinamicx",getFloorName(traceInfo),timeSpan);
                break;
        }
    }

    public final String getFloorName(String moduleName) {
        // A null traceInfo throws here; for example, a, hot deal ,b yields hotdeal.
        String[] strings = moduleName.split(",");
        // 楼层名在第二段，不足两段时返回空
        if (strings.length < 2) {
            return "";
        }
        return strings[1].replaceAll(" ", "");
    }
}
