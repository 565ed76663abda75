/*
 * Static registry that maps action strings to InitFlow instances and forwards status queries and
 * execution to the flow registered for an action. Registering an action again replaces its earlier
 * flow.
 */
package com.alibaba.android.initscheduler;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Unified entrance to initialize all initFlow instances
 */
public class InitScheduler {
    public static HashMap<String, InitFlow> flowMap = new HashMap<String, InitFlow>();

    public static void registerInitFlow(String action, InitFlow initFlow) {
        if (!TextUtils.isEmpty(action) && initFlow != null) {
            flowMap.put(action, initFlow);
        }
    }

    /**
     * putAll copies the entries as given, without the empty-key and null-flow checks of the
     * single-action overload.
     */
    public static void registerInitFlow(Map<String, InitFlow> initFlows) {
        if (initFlows != null) {
            flowMap.putAll(initFlows);
        }
    }

    public static InitStatus getStatus(String action) {
        InitFlow flow = flowMap.get(action);
        // An unregistered action reports NONE rather than the flow's UNSTART default.
        return (flow != null) ? flow.getStatus(action) : InitStatus.NONE;
    }

    /**
     * Execute initFlow for action
     */
    public static void execute(String action) {
        if (action != null) {
            InitFlow flow = flowMap.get(action);
            if (flow != null) {
                flow.execute(action);
            }
        }
    }
}
