/*
 * Declares the native entry points of the FaceUnlock library and makes sure that library is loaded
 * before they are used. The static block tries the system loader once, when LibraryLoader permits
 * it. ensureLoaded then retries through LibraryLoader with the context. Callers should check its
 * result, because calling a native method whose library is not loaded throws UnsatisfiedLinkError.
 */
package com.alibaba.security.facemodulesdk;

import android.content.Context;
import android.util.Log;

import sdk.security.internal.biometrics.face.loader.LibraryLoader;

public class FaceUnlockJni {

    public static boolean loaded;

    public static int defaultCode = 97;

    static {
        Log.d("LogUtil", "System.loadLibrary(FaceUnlock)");
        try {
            if (LibraryLoader.canLoadFromSystem()) {
                System.loadLibrary("FaceUnlock");
                loaded = true;
                Log.d("LogUtil", "System.loadLibrary(FaceUnlock) success");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * On x86 the x86-specific build is tried first; if that fails, or on other ABIs, the generic
     * name is tried. The result is cached in loaded, so later calls return at once.
     */
    public static boolean ensureLoaded(Context context) {
        if (!loaded) {
            if (LibraryLoader.isX86()) {
                loaded = LibraryLoader.getLoader(context).load("FaceUnlock_x86");
            }
        }
        if (!loaded) {
            loaded = LibraryLoader.getLoader(context).load("FaceUnlock");
        }
        return loaded;
    }

    public static native int Init(int apngImIndex, int apngImSize, boolean bWithCamera, int index, String path);

    public static native void Release();

    public static native boolean IsEnabled();

    public static native int SetRegisteredTemplate(float[] feat);

    public static native int ExtractFaceFeatureFromImage(byte[] rgb888, int w, int h, int direction, int[] RectFeatures, float[] FeatureCoors);

    public static native int DoFaceVerification(byte[] rgb888, int[] RectFeatures, float[] score, float[] FeatureCoors);

    public static native int GetVersion();
}
