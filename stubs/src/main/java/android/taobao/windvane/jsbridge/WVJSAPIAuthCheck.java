// Stand-in for the WindVane SDK: a check run before bridge calls on an alias namespace.
package android.taobao.windvane.jsbridge;

public interface WVJSAPIAuthCheck {
    boolean apiAuthCheck(String url, String obj, String methodName, String params);
}
