/*
 * Holds one error report: its domain, numeric code, developer message, reason, extra information
 * and the request scope of the call that raised it. The fields are public and mutable, the getters
 * return them unchanged, and toString joins them into one line for logging. The fixed
 * serialVersionUID keeps serialized copies readable as long as the class keeps this shape.
 */
package com.alibaba.dingpaas.base;

import java.io.Serializable;

/**
* 错误详情
*/
public final class DPSError implements Serializable {
    public static final long serialVersionUID = -7250847809804909013L;

    /**
     * 错误域
     */
    public DPSErrDomain domain = DPSErrDomain.DPS_ERR_DOMAIN_CLIENT;

    /**
     * 错误码
     */
    public int code = 0;

    /**
     * 错误描述
     */
    public String developerMessage;

    /**
     * 原因
     */
    public String reason;

    /**
     * 附加信息
     */
    public String extraInfo;

    /**
     * 触发该错误的调用所属的请求域
     */
    public String scope;

    /**
     * Stores every other argument exactly as given, so null strings stay null and any code,
     * including zero or negatives, is kept.
     */
    public DPSError(
            DPSErrDomain domain,
            int code,
            String developerMessage,
            String reason,
            String extraInfo,
            String scope) {
        // a null domain keeps the default
        if (domain != null) {
            this.domain = domain;
        }
        this.code = code;
        this.developerMessage = developerMessage;
        this.reason = reason;
        this.extraInfo = extraInfo;
        this.scope = scope;
    }

    /**
     * Leaves domain as the client domain, code as 0 and every string null, so callers fill the
     * public fields afterwards.
     */
    public DPSError() {
    }

    public int getCode() {
        return code;
    }

    public String getDeveloperMessage() {
        return developerMessage;
    }

    public DPSErrDomain getDomain() {
        return domain;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getReason() {
        return reason;
    }

    public String getScope() {
        return scope;
    }

    @Override
    public String toString() {
        // Null fields print as the text null instead of throwing, because string concatenation
        // converts them.
        return "DPSError{" +
                "domain=" + domain +
                ",code=" + code +
                ",developerMessage=" + developerMessage +
                ",reason=" + reason +
                ",extraInfo=" + extraInfo +
                ",scope=" + scope +
                "}";
    }
}
