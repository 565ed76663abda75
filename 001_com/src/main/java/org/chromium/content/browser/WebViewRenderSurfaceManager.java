/*
 * Passes render-surface lifecycle events to native code and runs callbacks once native code
 * reports that an asynchronous surface destruction has finished. destroySurfaceAsync gives each
 * callback a new id and queues it. The native side later calls releaseSurface with an id, which
 * runs every queued callback up to that id in queue order.
 */
package org.chromium.content.browser;

import android.view.Surface;

import com.uc.core.rename.com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.LinkedList;

import org.chromium.base.annotations.CalledByNative;

public class WebViewRenderSurfaceManager {
    /**
     * Ids start at 1 and only increase, so pendingTasks stays in ascending id order, which lets
     * releaseSurface stop at the first larger id.
     */
    public static int nextTaskId = 1;
    public static LinkedList pendingTasks = new LinkedList();

    public static void surfaceCreated(int i, Surface surface) {
        nativeRenderSurfaceCreated(i, surface);
    }

    public static void surfaceChanged(int i, int i2, int i3, int i4, int i5, Surface surface) {
        nativeRenderSurfaceChanged(i, i2, i3, i4, i5, surface);
    }

    public static void surfaceDestroyed(int i) {
        nativeRenderSurfaceDestroyed(i);
    }

    public static void destroySurfaceAsync(int i, Runnable runnable) {
        int taskId = nextTaskId;
        nextTaskId = taskId + 1;
        // The task is queued before the native call, so it is already present whenever native code
        // reports its id as released.
        pendingTasks.add(new PendingSurfaceTask(taskId, runnable));
        nativeRenderSurfaceDestroyedASync(i, taskId);
    }

    // Runs and drops every pending callback whose id is at or below the released one.
    @CalledByNative
    public static void releaseSurface(long releasedTaskId) {
        // For queued ids 3, 4 and 5 and a released id of 4, callbacks 3 and 4 run and 5 stays
        // queued.
        while (pendingTasks.size() > 0 && ((PendingSurfaceTask) pendingTasks.getFirst()).id <= releasedTaskId) {
            try {
                ((PendingSurfaceTask) pendingTasks.getFirst()).callback.run();
            } catch (Throwable t) {
                // A throwing callback is only logged; it is still removed below, so later
                // callbacks still run.
                ThrowableExtension.printStackTrace(t);
            }
            pendingTasks.removeFirst();
        }
    }

    public static native void nativeRenderSurfaceChanged(int i, int i2, int i3, int i4, int i5, Surface surface);

    public static native void nativeRenderSurfaceCreated(int i, Surface surface);

    public static native void nativeRenderSurfaceDestroyed(int i);

    public static native void nativeRenderSurfaceDestroyedASync(int i, int i2);
}
