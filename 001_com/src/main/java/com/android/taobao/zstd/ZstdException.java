/*
 * Runtime exception for zstd failures that carries a native error code; a code of 0 marks an
 * exception built from a plain message, and getMessage then adds no code suffix.
 */
package com.android.taobao.zstd;

/**
 * General exception thrown by the Zstd API.
 */
public class ZstdException extends RuntimeException {
    public final long errCode;

    public ZstdException(String msg) {
        super(msg);
        errCode = 0;
    }

    public ZstdException(long errCode) {
        super(Zstd.getErrorMessage(errCode));
        this.errCode = errCode;
    }

    @Override
    public String getMessage() {
        if (errCode == 0) {
            return super.getMessage();
        }
        return super.getMessage() + " errCode=" + errCode;
    }
}
