/*
 * Builds one monitoring record for each so-patch event. A static block runs once at class
 * initialization and passes the module and point names, a seven-name dimension set and an empty
 * measure set to p.a. commit then passes the same names, the matching dimension values and an
 * empty measure value set to p.d_2.a.
 */
package com.taobao.android.sopatch.tb.env;

import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;

import f.c.h.a.p;

public class SoPatchMonitor {

    public static final String MODULE = "update_sopatch";
    public static final String MODULE_POINT = "sopatch";

    static {
        MeasureSet measureSet = MeasureSet.create();
        DimensionSet dimensionSet = DimensionSet.create()
                .addDimension("toVersion")
                .addDimension("mode").addDimension("stage")
                .addDimension("cost")
                .addDimension("success")
                .addDimension("error_code").addDimension("error_msg");
        p.a(MODULE, MODULE_POINT, measureSet, dimensionSet);
    }

    /**
     * Every dimension goes in as a string: success becomes "true" or "false", and version, cost
     * and code go through String.valueOf, so a version of 12 is sent as "12".
     */
    public static void commit(boolean success, String mode, String stage, long cost, int code, String msg, long version) {
        p.d_2.a(MODULE, MODULE_POINT,
                DimensionValueSet.create().setValue("toVersion", String.valueOf(version))
                        .setValue("stage", stage)
                        .setValue("mode", mode)
                        .setValue("cost", String.valueOf(cost))
                        .setValue("success", success ? "true" : "false")
                        .setValue("error_code", String.valueOf(code))
                        .setValue("error_msg", msg),
                MeasureValueSet.create()
        );
    }
}
