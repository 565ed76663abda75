/*
 * Wraps a native call returning a function table handle as a long.
 */
package com.uc.webkit.impl;

public class DrawFunctor {
    public static native long nativeGetFunctionTable();

    public static long getFunctionTable() {
        return nativeGetFunctionTable();
    }
}
