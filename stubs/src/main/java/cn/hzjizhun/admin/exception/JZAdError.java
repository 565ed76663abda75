// Stand-in for the Jizhun ad SDK: a load error.
package cn.hzjizhun.admin.exception;

public class JZAdError {
    private final int code;
    private final String msg;

    public JZAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() { return code; }

    public String getMsg() { return msg; }

    @Override
    public String toString() { return "JZAdError{code=" + code + ", msg=" + msg + "}"; }
}
