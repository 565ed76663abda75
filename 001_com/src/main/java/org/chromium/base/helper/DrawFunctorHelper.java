/*
 * Finds hidden platform canvas and WebView methods by reflection and wraps calls that draw a
 * native GL or WebView functor into a Canvas. Class init first looks on HardwareCanvas or
 * DisplayListCanvas for drawGLFunctor2 and the callDrawGLFunction variants; on Q and later it also
 * runs initDrawWebViewFunctor and throws from class init if that fails, so the class then cannot
 * be used. Each wrapper checks which Method fields are non-null and logs invoke failures instead
 * of throwing, except that the Runnable overload of callDrawGLFunction throws when its method is
 * missing. drawWebViewFunctor prefers the WebViewDelegate route and, once that route is missing or
 * fails, uses RecordingCanvas.drawWebViewFunctor for all later calls.
 */
package org.chromium.base.helper;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.os.Build;
import android.util.Log;

import com.uc.core.rename.com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.chromium.base.utils.HiddenApiReflectUtil;

/**
 * 用反射调用的方式兼容
 */
@SuppressLint("SoonBlockedPrivateApi")
public final class DrawFunctorHelper {

    /**
     * Once true, drawWebViewFunctor skips the WebViewDelegate route on every later call; it is
     * never reset.
     */
    public static boolean sUseHackMethod;

    public static final String TAG = "DrawFunctorHelper";
    public static Class hwCanvasClass;
    public static Method methodCallDrawGLFunctionInt;
    public static Method methodCallDrawGLFunctionLong;
    public static Method methodDrawGLFunctor2;           // API >= 24
    public static Method methodDrawWebViewFunctor;
    public static Method methodDrawFunctorGetFunctionTable;      // API 29+
    public static Method methodWebViewDelegateDrawWebViewFunctor;
    public static Object webviewDelegate;

    static {
        try {
            // HardwareCanvas is tried first, then DisplayListCanvas; if both fail hwCanvasClass
            // stays null and all three pre-Q GL methods stay null.
            hwCanvasClass = Class.forName("android.view.HardwareCanvas");
        } catch (Throwable thr) {
            try {
                hwCanvasClass = Class.forName("android.view.DisplayListCanvas");
            } catch (Throwable thr2) {
                // ignore
            }
        }
        if (hwCanvasClass != null) {
            try {
                // A missing drawGLFunctor2 is only logged when SDK_INT is 24 or higher.
                methodDrawGLFunctor2 = hwCanvasClass.getMethod("drawGLFunctor2", Long.TYPE, Runnable.class);
            } catch (Throwable thr) {
                if (Build.VERSION.SDK_INT >= 24) {
                    Log.e(TAG, "init drawGLFunctor2", thr);
                }
            }

            try {
                // The int signature is tried first, then callDrawGLFunction(long), then
                // callDrawGLFunction2(long), so at most one of the int and long fields is set.
                methodCallDrawGLFunctionInt = hwCanvasClass.getMethod("callDrawGLFunction", Integer.TYPE);
            } catch (Throwable thr) {
                try {
                    methodCallDrawGLFunctionLong = hwCanvasClass.getMethod("callDrawGLFunction", Long.TYPE);
                } catch (Throwable thr2) {
                    try {
                        methodCallDrawGLFunctionLong = hwCanvasClass.getMethod("callDrawGLFunction2", Long.TYPE);
                    } catch (Throwable thr3) {
                    }
                }
            }
        }

        Log.e(TAG, "init, sdk level: " + Build.VERSION.SDK_INT + ", drawGLFunInt: " + methodCallDrawGLFunctionInt + ", drawGLFunLong: " + methodCallDrawGLFunctionLong + ", drawGLFun2: " + methodDrawGLFunctor2);

        boolean init_success = true;
        // From Q on, init success depends only on initDrawWebViewFunctor; the GL method search
        // above still runs but does not decide it.
        if (isAtLeastQ()) {
            init_success = initDrawWebViewFunctor();
        } else {
            // Before Q, finding none of the three GL methods is only logged and init_success stays
            // true.
            if (methodCallDrawGLFunctionInt == null && methodCallDrawGLFunctionLong == null && methodDrawGLFunctor2 == null) {
                Log.e(TAG, "DrawGL function not found."
                        + ", hwCanvasClass:" + hwCanvasClass
                        + ", function class loader:" + (hwCanvasClass != null ? hwCanvasClass.getClassLoader() : "null")
                );
                //noinspection ThrowableInstanceNeverThrown
                ThrowableExtension.printStackTrace(new RuntimeException("DrawGL function not found"));
            }
        }

        if (!init_success) {
            Log.e(TAG, "initReflect failed and fallback to software");
            // Throwing from a static initializer makes class initialization fail with
            // ExceptionInInitializerError, and later uses of the class get NoClassDefFoundError.
            throw new RuntimeException("Android Q init failed!");
        }
    }

    public static void callDrawGLFunction(final Canvas canvas,
                                          final long functor,
                                          final Runnable handler) {
        // Throws AssertionError when drawGLFunctor2 was not found; errors from the invoke itself
        // are only logged.
        if (methodDrawGLFunctor2 != null) {
            try {
                methodDrawGLFunctor2.invoke(canvas, functor, handler);
            } catch (Throwable thr) {
                Log.e(TAG, "call Canvas.drawGLFunctor2 failed", thr);
            }
        } else {
            throw new AssertionError("drawGLFunctor2 is only support above Android N");
        }
    }

    /**
     * Returns 0 when neither method exists or the call fails. The int variant truncates the
     * functor, so 0x100000005L is passed as 5, and a Boolean result maps to 1 or 0.
     */
    public static int callDrawGLFunction(final Canvas canvas, final long functor) {
        if (methodCallDrawGLFunctionInt != null) {
            try {
                Object retVal = methodCallDrawGLFunctionInt.invoke(canvas, (int) functor);
                if (retVal instanceof Boolean) {
                    return ((boolean) retVal) ? 1 : 0;
                }
                return (Integer) retVal;
            } catch (Throwable e) {
                Log.e(TAG, "call HardwareCanvas.callDrawGLFunction failed", e);
            }
        } else if (methodCallDrawGLFunctionLong != null) {
            try {
                Object retVal = methodCallDrawGLFunctionLong.invoke(canvas, functor);
                // A null result gives 0. A Boolean result here fails the Integer cast, which is
                // caught and logged, and also yields 0.
                if (retVal != null) {
                    return (Integer) retVal;
                }
            } catch (Throwable e) {
                Log.e(TAG, "call HardwareCanvas.callDrawGLFunction failed", e);
            }
        }
        return 0;
    }

    public static long getFunctionTable() {
        if (methodDrawFunctorGetFunctionTable != null) {
            try {
                // Invoked with a null receiver as a static method; a null result fails unboxing,
                // which is caught, and every failure path returns 0.
                return (Long) methodDrawFunctorGetFunctionTable.invoke(null);
            } catch (Exception e) {
                Log.e(TAG, "call DrawFunctor.nativeGetFunctionTable() failed", e);
            }
        }
        return 0;
    }

    public static void drawWebViewFunctor(Canvas canvas, int functor) {
        if (!sUseHackMethod) {
            if (methodWebViewDelegateDrawWebViewFunctor != null && webviewDelegate != null) {
                try {
                    final Object[] args = {canvas, functor};

                    methodWebViewDelegateDrawWebViewFunctor.invoke(webviewDelegate, args);
                    return;
                } catch (Exception ex) {
                    Log.e(TAG, "call WebViewDelegate.drawWebViewFunctor failed", ex);
                }
            }
            // Reached when the delegate route is unavailable or threw; if methodDrawWebViewFunctor
            // is also null, nothing is drawn.
            sUseHackMethod = true;
        }

        if (methodDrawWebViewFunctor != null) {
            try {
                methodDrawWebViewFunctor.invoke(canvas, functor);
            } catch (Throwable thr) {
                Log.e(TAG, "call RecordingCanvas.drawWebViewFunctor failed", thr);
            }
        }
    }

    /**
     * Returns true when the WebViewDelegate instance and its drawWebViewFunctor method were both
     * obtained. Otherwise it clears both and, if HiddenApiReflectUtil initializes, looks up
     * RecordingCanvas.drawWebViewFunctor and returns whether that was found. The function-table
     * lookup does not affect the result.
     */
    public static boolean initDrawWebViewFunctor() {
        try {
            Class[] valueType = new Class[]{Class[].class};
            // getDeclaredConstructor is itself called through reflection; the Class array passes
            // one null argument, which getDeclaredConstructor treats as an empty parameter list,
            // selecting the no-argument WebViewDelegate constructor.
            Method getDeclaredConstructor = Class.class.getDeclaredMethod("getDeclaredConstructor", valueType);
            getDeclaredConstructor.setAccessible(true);
            Class<?> clazz = Class.forName("android.webkit.WebViewDelegate");
            Constructor<?> constructorO2 = (Constructor<?>) getDeclaredConstructor.invoke(clazz, new Class[]{null});
            constructorO2.setAccessible(true);
            webviewDelegate = constructorO2.newInstance();

            Class<?>[] paramTypes = new Class[2];
            paramTypes[0] = Canvas.class;
            paramTypes[1] = Integer.TYPE;
            Class<?> webViewDelegateClass = Class.forName("android.webkit.WebViewDelegate");

            methodWebViewDelegateDrawWebViewFunctor = webViewDelegateClass.getMethod("drawWebViewFunctor", paramTypes);
            methodWebViewDelegateDrawWebViewFunctor.setAccessible(true);
        } catch (Exception ex) {
            Log.e(TAG, "initDrawWebViewFunctor failed", ex);
        }

        try {
            Class<?> webViewClass = Class.forName("android.webkit.WebView");
            Method getFactoryMethod = webViewClass.getDeclaredMethod("getFactory");
            getFactoryMethod.setAccessible(true);
            Object webViewFactoryProvider = getFactoryMethod.invoke(null);
            Class<?> webViewFactoryProviderClass = Class.forName("android.webkit.WebViewFactoryProvider");
            Method getWebViewClassLoaderMethod = webViewFactoryProviderClass.getDeclaredMethod("getWebViewClassLoader");
            getWebViewClassLoaderMethod.setAccessible(true);
            ClassLoader webViewCl = (ClassLoader) getWebViewClassLoaderMethod.invoke(webViewFactoryProvider);
            // An exception from this first loader is logged and leaves the field null, so the
            // WebView class loader below is tried next.
            try {
                // first try the class loader that loaded the WebView class loader itself
                methodDrawFunctorGetFunctionTable = webViewCl.getClass().getClassLoader().loadClass("com.android.webview.chromium.DrawFunctor").getDeclaredMethod("nativeGetFunctionTable");
            } catch (Exception l) {
                Log.e(TAG, "fail to get DrawFunctorGetFunctionTable using no filtered class loader", l);
            }

            if (methodDrawFunctorGetFunctionTable == null) {
                // If this lookup also throws, the outer catch logs it and
                // methodDrawFunctorGetFunctionTable stays null, so getFunctionTable returns 0.
                methodDrawFunctorGetFunctionTable = webViewCl.loadClass("com.android.webview.chromium.DrawFunctor").getDeclaredMethod("nativeGetFunctionTable");
            }
            methodDrawFunctorGetFunctionTable.setAccessible(true);
        } catch (Exception ex) {
            Log.e(TAG, "get nativeGetFunctionTable failed", ex);
        }

        if (methodWebViewDelegateDrawWebViewFunctor != null && webviewDelegate != null) {
            return true;
        } else {
            // 缺失了某个方法时，这两个字段可能也需要置空
            methodWebViewDelegateDrawWebViewFunctor = null;
            webviewDelegate = null;
            // 尝试走drawWebViewFunctor的降级方案
            if (HiddenApiReflectUtil.initialize()) {
                try {
                    if (methodDrawWebViewFunctor == null) {
                        Class<?> recordingCanvasClass = Class.forName("android.graphics.RecordingCanvas");
                        methodDrawWebViewFunctor = HiddenApiReflectUtil.findMethod(recordingCanvasClass, "drawWebViewFunctor", int.class);
                        return methodDrawWebViewFunctor != null;
                    }
                } catch (Throwable thr) {
                    Log.e(TAG, "HiddenApiReflectUtil exec failed", thr);
                    return false;
                }
            }
        }
        return false;
    }

    public static boolean isAtLeastQ() {
        // Refer to {@link android.os.Build.VERSION_CODES.Q}
        String codename = Build.VERSION.CODENAME;
        // A one-letter codename from Q to Z counts as Q or later, so "R" gives true; a longer
        // codename such as "REL" falls through to the SDK_INT check.
        return (codename.length() == 1 && codename.charAt(0) >= 'Q' && codename.charAt(0) <= 'Z')
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
