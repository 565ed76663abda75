/*
 * Reports the stages of a page request as monitor events. Most methods build an AlarmArg from a
 * name, an identifier, a status of commit, success or failure, and optional detail, then pass it
 * to the inherited commit chain, which stamps module and session data and times the event.
 * commitNetworkRequestStart creates the NetworkInfo and session id that later network, parse,
 * floor and template events attach, and it also creates a fresh render calculator. Floor render
 * successes feed that calculator, which calls back commitRenderSuccess once rendering has gone
 * quiet.
 */
package com.alibaba.android.halo.monitor;

import com.alibaba.android.halo.monitor.bean.AlarmArg;
import com.alibaba.android.halo.monitor.bean.NetworkInfo;

/**
 * <b>功能 </b>：一次请求调用的监控<br> .
 */
public class AlarmMonitor  extends BaseMonitor{

    /**
     * 网络请求log模块名称
     */
    private static final String MODULE_NETWORK_REQUEST= "network-request";

    /**
     * DX执行 log模块名称
     */
    private static final String DX_PROCESS = "halo-primitive-process";

    /**
     * 网络请求参数
     */
    public NetworkInfo networkInfo;

//    渲染性能遍历
    public ComponentRenderCalculater calculater;

    /**
     * 提交整个请求的开始
     *
     * @param bizCode bizCode
     * @param api     api
     */
    public void commitNetworkRequestStart(String bizCode, String api) {
        AlarmArg alarmArg = AlarmArg.build(MODULE_NETWORK_REQUEST, api, "commit");
        // The NetworkInfo must be replaced before it is attached two lines below, or this commit
        // would carry the previous request's info or null. commitRenderStart receives the bizCode
        // as its render type, so only a bizCode of render or async gives a named performance
        // event.
        progressStart(bizCode, api);
        commitRenderStart(bizCode);
        alarmArg.setNetworkInfo(networkInfo);
        commit(alarmArg);
    }

    /**
     * 过程开始之前，初始化一次请求调用过程的所有参数
     *
     * @param bizCode
     * @param api
     */
    public void progressStart(String bizCode,String api){
        // networkInfo stays null until the first call, so methods that read it directly, such as
        // the Ultron parse events, throw before a request starts. initSessionId also changes the
        // sessionId that setCommonInfo stamps on every later event from this monitor.
        this.networkInfo = new NetworkInfo(bizCode, api, initSessionId());
    }

    /**
     * 请求成功
     *
     * @param api
     */
    public void commitNetworkRequestSuccess(String bizCode, String api, String ret) {
        AlarmArg alarmArg = AlarmArg.build(MODULE_NETWORK_REQUEST, api, "success");
        alarmArg.setNetworkInfo(networkInfo, ret);
        commit(alarmArg);
    }

    /**
     * 请求失败
     *
     * @param api
     */
    public void commitNetworkRequestFailed(String bizCode, String api, String ret, String errorCode, String errorMsg) {
        // The detail joins code and message: for example, code 500 and message timeout give
        // 500|timeout.
        AlarmArg alarmArg = AlarmArg.build(MODULE_NETWORK_REQUEST, api, "failure", errorCode + "|" + errorMsg);
        alarmArg.setNetworkInfo(networkInfo, ret);
        commit(alarmArg);
    }

    /**
     * 提交事件开始通知
     *
     * @param monitorPoint  类型
     * @param componentName  名称
     */
    public void commitEventStart(String monitorPoint, String componentName) {
        AlarmArg alarmArg = AlarmArg.build(monitorPoint, componentName, "commit");
        commit(alarmArg);
    }

    /**
     * 提交事件成功通知
     *
     * @param monitorPoint 类型
     * @param componentName 接口名
     */
    public void commitEventSuccess(String monitorPoint, String componentName) {
        AlarmArg alarmArg = AlarmArg.build(monitorPoint, componentName, "success");
        commit(alarmArg);
    }

    /**
     * 提交事件成功通知
     *
     * @param monitorPoint 类型
     * @param api          接口名
     * @param args         参数
     */
    public void commitEventSuccess(String monitorPoint, String api, String args,String ret) {
        AlarmArg alarmArg = AlarmArg.build(monitorPoint, api, "success", args).setDescription(ret);
        commit(alarmArg);
    }

    /**
     * 提交事件失败通知
     *
     * @param monitorPoint 类型
     * @param api          接口名
     * @param errorCode    失败类型
     * @param errorMsg     失败信息
     */
    public void commitEventFailed(String monitorPoint, String api, String errorCode, String errorMsg) {
        AlarmArg alarmArg = AlarmArg.build(monitorPoint, api, "failure", errorCode).setDescription(errorMsg);
        commit(alarmArg);
    }

    /**
     * 提交解析UltronJson的开始状态
     */
    public void commitUltronParseStart() {
        // The current network type is the identifier and the API name is the detail; the success
        // event below builds the same values.
        AlarmArg argument = AlarmArg.build("ultron-protocol-parse", networkInfo.getCurrentNetworkType(), "commit", networkInfo.getApiName());
        argument.setNetworkInfo(networkInfo);
        commit(argument);
    }

    /**
     * 提交解析UltronJson的成功状态
     */
    public void commitUltronParseSuccess(){
        AlarmArg argument = AlarmArg.build("ultron-protocol-parse", networkInfo.getCurrentNetworkType(), "success", networkInfo.getApiName());
        argument.setNetworkInfo(networkInfo);
        commit(argument);
    }

    /**
     * 提交DX
     *
     * @param componentName 组件名称
     * @param componentData 组件数据
     * @param status        当前状态
     */
    public void commitDx(String componentName, String componentData, String status) {
        AlarmArg alarmArg = AlarmArg.build(DX_PROCESS, componentName, status, componentData);
        commit(alarmArg);
    }

    /**
     * 楼层渲染开始
     *
     * @param bizCode
     * @param floorName
     */
    public void commitFloorRenderStart(String bizCode,String floorName){
        // The identifier is floor|bizCode|floor, so header and dinamicx give
        // header|dinamicx|header; start, success and failure all build the same string.
        AlarmArg alarmArg = AlarmArg.build("floor-render", floorName + "|" + bizCode + "|" + floorName, "commit");
        alarmArg.setNetworkInfo(networkInfo);
        commit(alarmArg);
    }

    /**
     * 楼层渲染成功
     *
     * @param bizCode
     * @param floorName
     */
    public void commitFloorRenderSuccess(String bizCode,String floorName){
        // A duration of 0 means none was measured, so the commit chain times the event from its
        // matching start instead.
        commitFloorRenderSuccess(bizCode,floorName,0);
    }

    public void commitFloorRenderSuccess(String bizCode,String floorName,long duration){
        AlarmArg alarmArg = AlarmArg.build("floor-render", floorName + "|" + bizCode + "|" + floorName, "success");
        alarmArg.setNetworkInfo(networkInfo);
        // Only a nonzero duration is set, and calculateDuration skips events that already carry
        // one.
        if(duration!=0){
            alarmArg.setDuration(duration);
        }
//        全局性能遍历
        if (calculater != null) {
            calculater.postRenderSuccess(this);
        }
        commit(alarmArg);
    }

    /**
     * 楼层渲染失败
     *
     * @param bizCode
     * @param floorName
     * @param errorMsg
     */
    public void commitFloorRenderFailed(String bizCode,String floorName,String errorMsg){
        AlarmArg alarmArg = AlarmArg.build("floor-render", floorName + "|" + bizCode + "|" + floorName, "failure",errorMsg);
        alarmArg.setNetworkInfo(networkInfo);
        commit(alarmArg);
    }

    public void commitTemplateDownloadStart(String templateName) {
        // Template events use the identifier dinamicx|name, such as dinamicx|banner, and go under
        // the process point like the other events.
        AlarmArg alarmArg = AlarmArg.build("template-download", "dinamicx|" + templateName, "commit");
        alarmArg.setNetworkInfo(networkInfo);
        commit(alarmArg);
    }

    public void commitTemplateDownloadSuccess(String templateName) {
        AlarmArg alarmArg = AlarmArg.build("template-download", "dinamicx|" + templateName, "success");
        alarmArg.setNetworkInfo(networkInfo);
        commit(alarmArg);
    }

    public void commitTemplateDownloadFailed(String templateName) {
        AlarmArg alarmArg = AlarmArg.build("template-download", "dinamicx|" + templateName, "failure");
        alarmArg.setNetworkInfo(networkInfo);
        commit(alarmArg);
    }

    public void commitPageAppear() {
        AlarmArg alarmArg = AlarmArg.build("page-action", "page-appear", "commit");
        // Page visibility events go to the others point instead of process.
        commit(MONITOR_POINT_OTHERS, alarmArg);
    }

    public void commitPageDisAppear() {
        AlarmArg alarmArg = AlarmArg.build("page-action", "page-disappear", "commit");
        commit(MONITOR_POINT_OTHERS, alarmArg);
    }

    /**
     * 重新创建渲染计算器，并提交渲染开始
     * @param type
     */
    public void commitRenderStart(String type) {
        // A new calculator is needed because the old one cancels its Timer once it reports, and a
        // cancelled Timer cannot schedule again.
        calculater = new ComponentRenderCalculater();
        String performanceType = "";
        // A null type throws here, and any value other than render or async leaves the performance
        // name empty.
        switch (type) {
            case "render":
                performanceType = "page-render";
                break;
            case "async":
                performanceType = "async-interaction";
                break;
        }
        commit(MONITOR_POINT_PERFORMANCE, AlarmArg.build(performanceType,"","commit"));
    }

    public void commitRenderSuccess() {
        if (networkInfo == null){
            return;
        }

        String networkTypeCache = networkInfo.getCurrentNetworkType();

        String performanceType = "";
        // The name comes from the current request's network type, not from the type given to
        // commitRenderStart. Start and success therefore share a name only when both hold the same
        // render or async value.
        switch (networkTypeCache) {
            case "render":
                performanceType = "page-render";
                break;
            case "async":
                performanceType = "async-interaction";
                break;
        }
        commit(MONITOR_POINT_PERFORMANCE, AlarmArg.build(performanceType,"","success"));
    }
}
