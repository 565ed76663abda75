/*
 * Declares native calls returning GL and software draw function tables.
 */
package com.uc.webkit.impl;

public abstract class GraphicsUtils {
    public static native long nativeGetDrawGLFunctionTable();

    public static native long nativeGetDrawSWFunctionTable();
}
