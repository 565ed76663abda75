// Stand-in for the AMap SDK (search services): error codes.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
    public static final String AMAP_CLIENT_UNKNOWN_ERROR = "未知的错误";

    private int errorCode = 1900;

    public AMapException() {
        super(AMAP_CLIENT_UNKNOWN_ERROR);
    }

    public AMapException(String message) {
        super(message);
    }

    public AMapException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
