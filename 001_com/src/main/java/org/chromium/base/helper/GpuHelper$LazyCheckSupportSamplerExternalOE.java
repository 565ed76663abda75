/*
 * Decides once whether the GPU reports GL_OES_EGL_image_external, storing the answer in sSupport
 * when the class is first initialized. If a GL context is current, its extension string is read
 * directly. Otherwise a temporary 1x1 pbuffer surface with an ES2 context is created on the
 * default display, the extension, renderer and vendor strings are read, and the context, surface
 * and display are released. An emulator renderer counts as supported. Any exception gives false.
 */
package org.chromium.base.helper;

import android.opengl.EGL14;
import android.opengl.GLES10;
import android.util.Log;

import com.uc.core.rename.com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class GpuHelper$LazyCheckSupportSamplerExternalOE {
    /**
     * Computed once during class initialization and never rechecked; GpuHelper only touches this
     * class when checkSupportSamplerExternalOES runs, so the EGL work happens on that first call.
     */
    public static final boolean sSupport = check();

    public static boolean check() {
        try {
            boolean notExistsGLContext = false;
            EGL10 egl10 = (EGL10) EGLContext.getEGL();
            // With no EGL instance or no current context, a temporary context must be made current
            // before glGetString can return anything.
            if (null == egl10 || EGL10.EGL_NO_CONTEXT == egl10.eglGetCurrentContext()) {
                notExistsGLContext = true;
            }

            String glExtension = null;
            if (notExistsGLContext) {
                // create a temporary pbuffer context then get glExtension
                int config[] = {
                        EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                        EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                        EGL10.EGL_NONE
                };
                // A 1x1 surface suffices because it is only needed to make the context current;
                // nothing is drawn.
                int surface_attr[] = {
                        EGL10.EGL_WIDTH, 1,
                        EGL10.EGL_HEIGHT, 1,
                        EGL10.EGL_NONE
                };

                // Client version 2 matches the ES2 renderable bit requested in the config.
                int context_attr[] = {
                        EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                        EGL10.EGL_NONE
                };

                EGLSurface egl_surface = EGL10.EGL_NO_SURFACE;

                EGLConfig egl_configs[] = new EGLConfig[1];
                int num_configs[] = new int[1];

                EGLDisplay display = egl10.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

                egl10.eglInitialize(display, null);
                egl10.eglChooseConfig(display, config, egl_configs, 1, num_configs);
                // When no matching config is found, glExtension stays null and the method returns
                // false.
                if (1 != num_configs[0]) {
                    Log.e(GpuHelper.TAG, "eglChooseConfig failed");

                } else {
                    // create surface
                    egl_surface = egl10.eglCreatePbufferSurface(display, egl_configs[0], surface_attr);
                    if (EGL10.EGL_NO_SURFACE == egl_surface) {
                        Log.e(GpuHelper.TAG, "eglCreatePbufferSurface failed");
                    } else {
                        EGLContext egl_context = egl10.eglCreateContext(display, egl_configs[0], EGL10.EGL_NO_CONTEXT, context_attr);

                        egl10.eglMakeCurrent(display, egl_surface, egl_surface, egl_context);
                        // The strings must be read while the temporary context is current, before
                        // the teardown below.
                        glExtension = GLES10.glGetString(GLES10.GL_EXTENSIONS);

                        // The emulator test requires, ignoring case, a vendor containing "google"
                        // and a renderer containing "emulator".
                        String renderer = GLES10.glGetString(GLES10.GL_RENDERER);
                        String vendor = GLES10.glGetString(GLES10.GL_VENDOR);

                        // On an emulator, returns only after the teardown below, so the temporary
                        // context, surface and display are released.
                        boolean isEmulator = vendor != null && vendor.toLowerCase().contains("google")
                                && renderer != null && renderer.toLowerCase().contains("emulator");

                        // Unbinds the context and surface before destroying them, then terminates
                        // the display.
                        egl10.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                        egl10.eglDestroyContext(display, egl_context);
                        egl10.eglDestroySurface(display, egl_surface);
                        egl10.eglTerminate(display);
                        if (isEmulator) {
                            // emulator renderer is treated as supported
                            return true;
                        }
                    }
                }

            } else {
                // use current context to get glExtension
                glExtension = GLES10.glGetString(GLES10.GL_EXTENSIONS);
            }

            // This is a substring test, so an extension string holding only
            // "GL_OES_EGL_image_external_essl3" also passes.
            return glExtension != null && glExtension.contains("GL_OES_EGL_image_external");
        } catch (Exception e) {
            // Any Exception is printed and the method returns false.
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }
}
