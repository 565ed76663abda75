// Stand-in for the UTE nadal BLE SDK core (clip recorder): called members only. A simulated clip
// answers from <device.state.dir>/clip/ (see ble/open/UteBleClient.java).
package com.yc.nadalsdk.bean;

/** The answer to a command: success flag, error code (0 = none) and payload. */
public class Response<T> {
    private final boolean success;
    private final int errorCode;
    private final T data;

    public Response(boolean success, int errorCode, T data) {
        this.success = success;
        this.errorCode = errorCode;
        this.data = data;
    }

    public static <T> Response<T> ok(T data) { return new Response<>(true, 0, data); }

    public static <T> Response<T> fail(int errorCode) { return new Response<>(false, errorCode, null); }

    public boolean isSuccess() { return success; }

    public int getErrorCode() { return errorCode; }

    public T getData() { return data; }

    @Override
    public String toString() { return "Response{success=" + success + ", errorCode=" + errorCode + ", data=" + data + "}"; }
}
