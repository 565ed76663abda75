// Stand-in for the UBiX ("UMN") ad SDK: an error with the SDK's code and, when a network gave one, the network's own code.
package com.zaltelio.core.utils.error;

import com.zaltelio.internal.AdSourceInfo;

public class ErrorInfo {
    public final String code;
    public final String msg;
    public final String platformCode;
    public final String platformMsg;
    public AdSourceInfo info;

    public ErrorInfo(String code, String msg) { this(code, msg, null, null); }

    public ErrorInfo(String code, String msg, String platformCode, String platformMsg) {
        this.code = code;
        this.msg = msg;
        this.platformCode = platformCode;
        this.platformMsg = platformMsg;
    }

    public ErrorInfo setInfo(AdSourceInfo info) {
        this.info = info;
        return this;
    }

    @Override
    public String toString() { return code + " " + msg + (platformCode == null ? "" : " (" + platformCode + " " + platformMsg + ")"); }
}
