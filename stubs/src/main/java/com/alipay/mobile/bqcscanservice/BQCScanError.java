// Stand-in for the scan SDK (bqcscanservice / mascanengine): an error of the scan service.
package com.alipay.mobile.bqcscanservice;

public class BQCScanError {
    public enum ErrorType { initEngineError, CameraOpenError, CameraPreviewError, CameraNotSupported }

    public final ErrorType errorType;
    public final String msg;

    public BQCScanError(ErrorType errorType, String msg) {
        this.errorType = errorType;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return errorType + ": " + msg;
    }
}
