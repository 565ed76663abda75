// Stand-in for the Weex 2 framework: the answer to a module's HTTP request ("-1": no connection).
package com.taobao.android.weex_framework.common;

public class MUSResponse {
    public String statusCode;
    public byte[] originalData;
}
