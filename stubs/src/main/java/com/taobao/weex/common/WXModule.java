// Stand-in for the Weex (legacy engine) SDK: base of the native modules that WXSDKEngine registers.
package com.taobao.weex.common;

public abstract class WXModule {
}
