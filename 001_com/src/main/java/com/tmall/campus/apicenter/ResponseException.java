/*
 * Exception for failed MTOP calls that carries a code, a message and optionally the raw
 * MtopResponse; the response field is transient, so Java serialization drops it.
 */
package com.tmall.campus.apicenter;

import mtopsdk.mtop.domain.MtopResponse;

public class ResponseException extends Exception {
    private transient MtopResponse response;

    private String code;
    private String message;

    public ResponseException () { }

    /**
     * A null response gives an empty code and message; otherwise retCode and retMsg are used.
     */
    public ResponseException(MtopResponse response) {
        super(response == null ? "" : response.getRetMsg());
        this.code = response == null ? "" : response.getRetCode();
        this.message = getMessage();
        this.response = response;
    }

    /**
     * Code and message are both set to the cause's message, or empty when the cause is null.
     */
    public ResponseException(MtopResponse response, Throwable cause) {
        super(cause);
        this.code = cause == null ? "" : cause.getMessage();
        this.message = cause == null ? "" : cause.getMessage();
        this.response = response;
    }

    public ResponseException(String code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }

    public MtopResponse response() {
        return response;
    }

    public void setResponse(MtopResponse response) {
        this.response = response;
    }


    /**
     * Never returns null and maps a missing code to an empty string; message() does the same.
     */
    public String code() {
        return this.code == null ? "" : this.code;
    }


    public String message() {
        return this.message == null ? "" : this.message;
    }
}
