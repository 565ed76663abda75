// Stand-in for the IM (DingPaaS AIM) SDK: an error (code and reason).
package com.alibaba.dingpaas.base;

public class DPSError implements java.io.Serializable {
    public int code;
    public String reason;
    public String developerMessage;
    public String extraInfo;
    public String scope;

    public DPSError() {
    }

    public DPSError(int code, String reason) {
        this.code = code;
        this.reason = reason;
        this.developerMessage = reason;
    }

    @Override
    public String toString() {
        return "DPSError{code=" + code + ",reason=" + reason + "}";
    }
}
