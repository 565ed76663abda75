/*
 * Holds the parameters of one alarm report as a serializable bean whose setters return the same
 * instance, so values are set by chaining. The build factories fill action, type, status and code,
 * and setModuleInfo and setNetworkInfo copy page, version, app and network details from the other
 * beans. Description, code, appcode and bizcode are stored URL-encoded in UTF-8, and an empty
 * value leaves the field as it was. getIdentifyId falls back to a page|action|type key when no id
 * was set, and fastjson writes the version field under the name "container-version".
 */
package com.alibaba.android.halo.monitor.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.net.URLEncoder;

public class AlarmArg implements Serializable {

    /**
     * Passes a null code, which setCode ignores, so code stays null.
     */
    public static <T extends AlarmArg> T  build(String action, String type, String status) {
        return build(action, type, status, null);
    }

    public static <T extends AlarmArg> T  build(String action, String type, String status, String code) {
        // Always constructs a plain AlarmArg and casts it to the caller's T without a check.
        return (T) new AlarmArg()
              .setAction(action)
              .setStatus(status)
              .setType(type)
              .setCode(code);
    }

    /**
     * 页面地址
     */
    public String getPage() {
        return page;
    }

    public AlarmArg setPage(String page) {
        this.page = page;
        return this;
    }

    /**
     * 页面或功能版本
     */
    public String getVersion() {
        return version;
    }

    public AlarmArg setVersion(String version) {
        this.version = version;
        return this;
    }

    /**
     * 页面或功能描述（URL 编码）
     */
    public String getDescription() {
        return description;
    }

    public AlarmArg setDescription(String description) {
        // A null or empty description keeps the earlier value instead of clearing it; otherwise "a
        // b|c" is stored as "a+b%7Cc".
        if (!TextUtils.isEmpty(description)) {
            try {
                this.description = URLEncoder.encode(description, "utf-8");
            } catch (Exception e) {
                // If encoding throws, the stack trace is printed and the field keeps its old
                // value.
                e.printStackTrace();
            }
        }
        return this;
    }

    /**
     * 唯一id
     */
    public String getSessionid() {
        return sessionid;
    }

    public AlarmArg setSessionid(String sessionid) {
        this.sessionid = sessionid;
        return this;
    }

    /**
     * 当前网络类型
     */
    public String getScenario() {
        return scenario;
    }

    public AlarmArg setScenario(String scenario) {
        this.scenario = scenario;
        return this;
    }

    /**
     * 持续时长
     */
    public long getDuration() {
        return duration;
    }

    public AlarmArg setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    /**
     * 同一个页面下的唯一id，用于联合 page 做功能统计用
     */
    public String getAction() {
        return action;
    }

    public AlarmArg setAction(String action) {
        this.action = action;
        return this;
    }

    /**
     * 业务模块
     */
    public String getType() {
        return type;
    }

    public AlarmArg setType(String type) {
        this.type = type;
        return this;
    }

    /**
     * 业务结果
     */
    public String getStatus() {
        return status;
    }

    public AlarmArg setStatus(@ArgStatus.ArgStatusDef String status) {
        this.status = status;
        return this;
    }

    public String getCode() {
        return code;
    }

    public AlarmArg setCode(String code) {
        // Same rule as the description: an empty code is ignored, and "E 01" is stored as "E+01".
        if (!TextUtils.isEmpty(code)) {
            try {
                if (!TextUtils.isEmpty(code)) {
                    this.code = URLEncoder.encode(code, "utf-8");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    public String getAppcode() {
        return appcode;
    }

    public AlarmArg setAppcode(String appcode) {
        // An empty appcode is ignored; a non-empty one is stored URL-encoded.
        if (!TextUtils.isEmpty(appcode)) {
            try {
                this.appcode = URLEncoder.encode(appcode, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    public String getBizcode() {
        return bizcode;
    }

    public AlarmArg setBizcode(String bizcode) {
        // An empty bizcode is ignored; a non-empty one is stored URL-encoded.
        if (!TextUtils.isEmpty(bizcode)) {
            try {
                this.bizcode = URLEncoder.encode(bizcode, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    /**
     * 页面id
     */
    public String getPageid() {
        return pageid;
    }

    public AlarmArg setPageid(String pageid) {
        this.pageid = pageid;
        return this;
    }

    /**
     * 未设置时由 page|action|type 拼接而成
     */
    public String getIdentifyId() {
        // String concatenation turns unset parts into "null": page "cart", action null and type
        // "pay" give "cart|null|pay".
        if (TextUtils.isEmpty(identifyId)) {
            return page + "|" + action + "|" + type;
        } else {
            return identifyId;
        }
    }

    public AlarmArg setIdentifyId(String identifyId) {
        this.identifyId = identifyId;
        return this;
    }

    /**
     * 业务唯一链路追踪id
     */
    public String getTraceId() {
        return traceId;
    }

    public AlarmArg setTraceId(String traceId) {
        this.traceId = traceId;
        return this;
    }

    /**
     * 报警参数 - 网络参数设置工具
     * @param networkInfo 网络参数
     */
    public void setNetworkInfo(NetworkInfo networkInfo) {
        // Reuses the info's own trace id, so the single-argument call keeps whatever trace id the
        // NetworkInfo already holds.
        setNetworkInfo(networkInfo, networkInfo == null ? null : networkInfo.getTraceId());
    }

    public void setNetworkInfo(NetworkInfo networkInfo, String traceId) {
        // A null info leaves scenario, traceId and description untouched.
        if (networkInfo == null) {
            return;
        }
        networkInfo.setTraceId(traceId);
        setScenario(networkInfo.getCurrentNetworkType());
        setTraceId(networkInfo.getTraceId());
        // Goes through setDescription, so a trace id "t1" is stored as "traceId%7Ct1", and a null
        // one as "traceId%7Cnull".
        setDescription("traceId|" + traceId);
    }



    /** 所属页面 */
    private String page;
    /** 所属页面版本 */
    @JSONField(name = "container-version")
    private String version;
    /** 所属页面描述 */
    private String description;
    /** 唯一id */
    private String sessionid;
    /** 当前网络类型 */
    private String scenario;
    /** 业务持续时长 */
    private long duration;
    /** 链路唯一追踪id */
    private String traceId;

    /** 业务唯一id */
    private String action;
    /** 业务模块 */
    private String type;
    /** 业务结果 */
    private String status;
    /** 业务错误码 */
    private String code;

    private String appcode;
    private String bizcode;
    private String pageid;

    /**
     * When non-empty, returned by getIdentifyId in place of the page|action|type key.
     */
    private String identifyId;




    /**
     * 设置模块信息
     * @param moduleInfo 模块
     */
    public AlarmArg setModuleInfo(ModuleInfo moduleInfo) {
        // A null module changes nothing and still returns this, so a chain can go on.
        if (moduleInfo == null) {
            return this;
        }
        // Copies every ModuleInfo value except module; appcode and bizcode are encoded by their
        // setters.
        setAppcode(moduleInfo.getAppCode());
        setBizcode(moduleInfo.getBizCode());
        setPage(moduleInfo.getPage());
        setVersion(moduleInfo.getVersion());
        setPageid(moduleInfo.getPageId());
        return this;
    }
}
