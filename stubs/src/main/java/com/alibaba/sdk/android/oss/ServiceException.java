// Stand-in for the object-store (OSS) Android SDK: called members only. Uploads are copied into a
// local folder, <oss.store.dir>/<bucket>/<objectKey> (setting oss.store.dir, default ../stubs/data/oss).
package com.alibaba.sdk.android.oss;

public class ServiceException extends Exception {
    private final int statusCode;
    private final String errorCode;
    private final String requestId;

    public ServiceException(int statusCode, String message, String errorCode, String requestId) {
        super(message);
        this.statusCode = statusCode;
        this.errorCode = errorCode;
        this.requestId = requestId;
    }

    public int getStatusCode() { return statusCode; }

    public String getErrorCode() { return errorCode; }

    public String getRequestId() { return requestId; }

    public String getRawMessage() { return getMessage(); }
}
