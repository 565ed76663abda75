/*
 * Reports update-process statistics to AppMonitor under the module "update". stat first calls
 * initStat, so each point's dimensions and elapsed_time measure are registered before any commit.
 * pointInitedMap is shared state that records which points are already registered.
 */
package com.taobao.update.monitor;

import android.text.TextUtils;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;
import com.taobao.update.utils.UpdateUtils;

import java.util.HashMap;
import java.util.Map;

public class UpdateStatMonitor {
    /**
     * Keys are point names; a present key means that point is already registered.
     */
    public Map<String, Boolean> pointInitedMap = new HashMap<>(2);

    public final synchronized void initStat(String point) {
        // A non-null entry means the point was registered earlier, so repeat calls return without
        // registering again.
        Boolean isInit = this.pointInitedMap.get(point);
        if (isInit != null) {
            return;
        }
        this.pointInitedMap.put(point, Boolean.TRUE);
        // These dimension names must match the keys that stat sets.
        DimensionSet dimensions = DimensionSet.create().addDimension("fromVersion").addDimension("toVersion").addDimension("stage").addDimension("success").addDimension("error_code").addDimension("error_msg").addDimension("url").addDimension("disk_size");
        AppMonitor.register("update", point, MeasureSet.create().addMeasure("elapsed_time"), dimensions);
    }

    public void stat(String point, UpdateAlarmData data) {
        // A null payload commits nothing and skips registration.
        if (data == null) {
            return;
        }
        initStat(point);
        // An empty fromVersion falls back to UpdateUtils.getVersionName(); success is sent as the
        // string "true" or "false", and data.arg fills stage.
        AppMonitor.Stat.commit("update", point, DimensionValueSet.create().setValue("fromVersion", TextUtils.isEmpty(data.fromVersion) ? UpdateUtils.getVersionName() : data.fromVersion).setValue("toVersion", data.toVersion).setValue("stage", data.arg).setValue("success", data.success ? "true" : "false").setValue("error_code", data.errorCode).setValue("error_msg", data.errorMsg).setValue("url", data.url).setValue("disk_size", data.disk_size), MeasureValueSet.create().setValue("elapsed_time", data.elapsed_time));
    }
}
