// Stand-in for the Weex 2 page renderer: kinds of failure a page reports.
package com.taobao.android.weex;

public enum WeexErrorType {
    ENGINE_NOT_AVAILABLE, DOWNLOAD_FAILED, INIT_FAILED, RENDER_FAILED, EXECUTE_FAILED, SCRIPT_EXCEPTION, ENGINE_EXCEPTION
}
