/*
 * Holds named monitors in a static map, along with the one sender that all monitors pass events
 * to. find returns the named monitor and creates a default AlarmMonitor on first use. setUp must
 * install a sender before any commit, since BaseMonitor checks for it.
 */
package com.alibaba.android.halo.monitor;

import android.content.Context;

import com.alibaba.android.halo.monitor.bean.ModuleInfo;
import com.alibaba.android.halo.monitor.sender.ArmsMonitorSenderAdapter;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * 模块管理的统一入口
 */
public class MonitorFactory {
    public static final String TAG = "MonitorFactory";
    public static Map<String, BaseMonitor> monitorMap = new HashMap<>();

    /**
     * 注册一个全量模块
     * @param name 名称
     * @return
     */
    public static AlarmMonitor register(String name) {
        // Auto-created monitors have remote commit off, so their events are only logged until
        // setCommitToRemote(true) is called.
        BaseMonitor monitor = new AlarmMonitor().setCommitToRemote(false)
                .setUp(new ModuleInfo("halo-trade-sdk", "page_default", "", "bizCode", "appCode", ""));
        return (AlarmMonitor) register(name,monitor);
    }

    public static <T extends BaseMonitor> T register(String name,@NotNull T monitor) {
        // A second registration under the same name replaces the first.
        monitorMap.put(name,monitor);
        return monitor;
    }

    public static void unRegister(String name) {
        monitorMap.remove(name);
    }

    public static <T extends BaseMonitor> T find(String name){
        if (!monitorMap.containsKey(name)){
            register(name);
        }
        // Unchecked cast: if the stored monitor is not the type the caller expects, the
        // ClassCastException arises at the caller.
        return (T) monitorMap.get(name);
    }

    public static <T extends BaseMonitor> T find(Class<T> clazz,String name){
        if (!monitorMap.containsKey(name)){
            register(name);
        }
        return clazz.cast(monitorMap.get(name));
    }

    /**
     * 全局发送器
     */
    public static SenderAdapter senderAdapter;
    public interface SenderAdapter{
        void commit(String module, String monitorPoint, String arg);
    }

    /**
     * 接入Adapter时使用，注册一个消息发送实体
     * @param context
     */
    public static void setUp(Context context){
        setUp(new ArmsMonitorSenderAdapter(context));
    }

    public static void setUp(SenderAdapter senderAdapter) {
        MonitorFactory.senderAdapter = senderAdapter;
    }
}
