/*
 * Common base that every monitor uses to send events. The commit overloads narrow step by step:
 * from an AlarmArg with a default point, to one naming the point, to one naming the module. That
 * last one stamps module and session data, times the event and serializes it to JSON. A final
 * string form logs the event and hands it to the single sender held by MonitorFactory. Each step
 * checks that setUp has supplied a ModuleInfo and that a sender is installed.
 */
package com.alibaba.android.halo.monitor;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.halo.monitor.bean.AlarmArg;
import com.alibaba.android.halo.monitor.bean.ModuleInfo;
import com.alibaba.fastjson.JSON;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * 基础监控，统一封装监控参数并通过发送器提交
 */
public class BaseMonitor {
    public static final String MONITOR_POINT_EXCEPTION = "exception";
    public static final String MONITOR_POINT_PERFORMANCE = "performance";
    public static final String MONITOR_POINT_PROCESS = "process";
    public static final String MONITOR_POINT_OTHERS = "others";

    public static final String TAG = "BaseMonitor";

    public String lastArg;

    public ModuleInfo moduleInfo;

    /**
     * sessionId
     */
    public String sessionId;

    /**
     * Static, so it holds the id of the most recent session created by any monitor.
     */
    public static String lastSessionId;

    /**
     * Start times of open events, keyed by identify id. ConcurrentHashMap rejects null keys, so
     * every timed event needs a non-null id.
     */
    public final Map<String, Long> processTimeStamp = new ConcurrentHashMap<>();

    public boolean isDebug;

    public boolean commitToRemote = true;

    public BaseMonitor setUp(@NotNull ModuleInfo moduleInfo){
        this.moduleInfo=moduleInfo;
        return this;
    }

    public BaseMonitor setDebug(boolean debug) {
        isDebug = debug;
        return this;
    }

    public BaseMonitor setCommitToRemote(boolean commitToRemote) {
        this.commitToRemote = commitToRemote;
        return this;
    }

    /**
     * 主动commit
     * monitorPoint使用process类型
     * @param arg
     */
    public void commit(AlarmArg arg){
        checkSetup();
        commit(MONITOR_POINT_PROCESS,arg);
    }

    /**
     * 主动commit
     * 使用当前模块提交
     * @param monitorPoint 监控点
     * @param arg
     */
    public void commit(String monitorPoint, AlarmArg arg){
        checkSetup();
        commit(moduleInfo.getModule(), monitorPoint,arg);
    }

    /**
     * 主动commit
     * @param module 功能模块
     * @param monitorPoint 监控点
     * @param arg commit参数
     */
    public void commit(String module,String monitorPoint,AlarmArg arg){
        checkSetup();
        setCommonInfo(arg);
        calculateDuration(arg);
        commit(module, monitorPoint, JSON.toJSONString(arg));
    }

    /**
     * 主动commit
     * @param module 功能模块
     * @param monitorPoint 监控点
     * @param arg commit参数
     */
    public void commit(String module,String monitorPoint,String arg){
        // The check runs before the debug test, so missing setup throws even when nothing would be
        // sent.
        checkSetup();
        Log.d(TAG,"commit() called with: " + "module = [" + module + "], monitorPoint = [" + monitorPoint + "], arg = [" + arg + "]");
        Log.d("AlarmMonitor", "commit: " + arg);
        lastArg=arg;
        // Events are sent only outside debug mode with remote commit on; lastArg is updated either
        // way.
        if (!isDebug && commitToRemote)
        MonitorFactory.senderAdapter.commit(module,monitorPoint,arg);
    }

    public void checkSetup(){
        if(moduleInfo==null){
            throw new NullPointerException("moduleInfo为空");
        }
        if(MonitorFactory.senderAdapter ==null){
            throw new NullPointerException("senderAdapter为空");
        }
    }

    /**
     * 生成新的sessionId，并记录为最后一次session
     */
    public String initSessionId() {
        sessionId = UUID.randomUUID().toString();
        lastSessionId = sessionId;
        return sessionId;
    }

    public void setCommonInfo(AlarmArg arg){
        arg.setModuleInfo(moduleInfo)
        .setSessionid(sessionId);
    }


    public void calculateDuration(AlarmArg arg) {
        // An event that already has a duration keeps it.
        if (arg == null || arg.getStatus() == null || arg.getDuration() != 0) {
            return;
        }
        if (TextUtils.equals("commit", arg.getStatus())) {
            // 开始, 重置时间戳
            processTimeStamp.put(arg.getIdentifyId(), System.currentTimeMillis());
        } else {
            // A finish with no recorded start reports 0.
            if (!processTimeStamp.containsKey(arg.getIdentifyId()) || processTimeStamp.get(arg.getIdentifyId()) == 0) {
                arg.setDuration(0);
                return;
            }
            // 结束，结算时间
            try {
                Long startTime = processTimeStamp.get(arg.getIdentifyId());
                if(startTime!=null&&startTime>0){
                    // For example, a start at 1000 ms and a success at 1250 ms give 250. The stamp
                    // is then removed, so a second finish with the same id reports 0.
                    long duration = System.currentTimeMillis() - startTime;
                    arg.setDuration(duration);
                    processTimeStamp.remove(arg.getIdentifyId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
