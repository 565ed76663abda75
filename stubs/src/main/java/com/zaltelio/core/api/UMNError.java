// Stand-in for the UBiX ("UMN") ad SDK: an error (code and message).
package com.zaltelio.core.api;

public class UMNError {
    private final int code;
    private final String msg;

    public UMNError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() { return code; }

    public String getMsg() { return msg; }

    /** The placeholder has no underlying network, so the platform code/message repeat the SDK's. */
    public int getPlatFormCode() { return code; }

    public String getPlatFormMsg() { return msg; }

    @Override
    public String toString() { return "UMNError{code=" + code + ", msg=" + msg + "}"; }
}
