package org.chromium.content.browser;

import android.graphics.Bitmap;
import android.os.Build;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import org.chromium.android_webview.EmbedViewContainer;
import org.chromium.base.TraceEvent;
import org.chromium.base.annotations.CalledByNative;

/**
 * Java peer of a native embed surface, keyed by embedId in EmbedSurfaceManager. Every surface
 * release goes through onSurfaceDestroyed on the container first, then Surface.release, then the
 * field is cleared so later calls see no surface.
 */
public class EmbedSurface {

	public static final boolean debugLogging = org.chromium.base.i1.d;

	// Pointer to the native peer.
	public long nativePeer;
	// Embed surface id.
	public int embedId;

	//container of EmbedSurface...
	public FrameLayout frameLayout;

	//view that is invalidated when the surface content changes
	public View view;

	//whether drawing the container into the surface or a bitmap is skipped.
	public boolean directDraw;

	//EmbedSurface surface
	public Surface surface;

	//embed surface width
	public int width;
	//embed surface height
	public int height;
	public int sizeWidth;
	public int sizeHeight;

	//cache bitmap of EmbedSurface, reuse is allowed
	public Bitmap bitmap;

	//invalidate counter, increase 1 at every time when the EmbedSurface being invalidate
	public long invalidateCount;
	//frame counter, set to the invalidate counter when the EmbedSurface frame is updated
	public long frameCount;
	//draw counter, increase 1 at every time when the EmbedSurface being drawn
	public long drawCount;

	public long timestamp;

	//set when the size changes from a non-zero size.
	public boolean needsInvalidate;

	//receives the surface lifecycle calls
	public SurfaceContainer container;

	//whether the embedded surface can draw, the opposite of directDraw.
	public boolean canDraw;

	//set when a frame arrives while the last update has not been consumed.
	public boolean pendingFrame;

	//whether the surface is released before the next draw (set on low memory)
	public boolean releasePending;

	//Called by native when a new frame is available.
	@CalledByNative
	private void frameAvailable(int consumeUpdateCount) {
		TraceEvent.begin("EmbedSurface::frameAvailable", null);

		if (debugLogging) {
			org.chromium.base.m0.c("EmbedSurface", "EmbedSurface::frameAvailable, drawCount=" + drawCount
					+ ", consumeUpdateCount=" + consumeUpdateCount);
		}

		// With consumeUpdateCount of 0, a frame that arrives before native has consumed the last
		// update is only flagged. drawSurface returns pendingFrame when the surface is not ready,
		// so the host still counts it as drawn.
		if (consumeUpdateCount == 0 && !EmbedSurfaceManager.nativeIsEmbedSurfaceConsumeLastUpdate(embedId)) {
			pendingFrame = true;
		}

		if (view != null) {
			view.invalidate();
		}

		TraceEvent.end("EmbedSurface::frameAvailable", null);
	}

	@CalledByNative
	private void onContextLost() {
		org.chromium.base.m0.c("EmbedSurface", "EmbedSurface::onContextLost");

		// The container is told before release so it never holds a released Surface.
		if (container != null) {
			((EmbedViewContainer) container).onSurfaceDestroyed(surface);
		}

		//release surface..
		if (surface != null) {
			surface.release();
			surface = null;
		}

		if (view != null) {
			view.invalidate();
		}
	}

	public final ValueCallback surfaceCallback = new SurfaceReadyCallback(this);

	@CalledByNative
	private void onSetSizeCompleted() {
		TraceEvent.begin("EmbedSurface::onSetSizeCompleted", null);

		if (debugLogging) {
			org.chromium.base.m0.c("EmbedSurface", "EmbedSurface::onSetSizeCompleted");
		}

		if (frameLayout != null) {
			// The first child is invalidated when there is one, otherwise the container itself.
			View tmpView = frameLayout;
			if (frameLayout.getChildCount() > 0) {
				tmpView = frameLayout.getChildAt(0);
			}
			tmpView.invalidate();
		}

		TraceEvent.end("EmbedSurface::onSetSizeCompleted", null);
	}

	/**
	 * Called by native with a new Surface; keeps it if no valid surface is held yet.
	 * @param sur the new surface
	 */
	@CalledByNative
	private void setSurface(Surface sur) {
		// Only the first valid surface is kept. A second one, or a null or invalid one, is logged
		// and dropped, so the held surface is never replaced without release.
		if (surface != null || sur == null || !sur.isValid()) {
			org.chromium.base.m0.a("EmbedSurface", "EmbedSurface::setSurface failed, mSurface=" + surface + ", surface=" + sur,
					new Object[0]);
			return;
		}

		TraceEvent.begin("EmbedSurface::setSurface", null);

		if (debugLogging) {
			org.chromium.base.m0.c("EmbedSurface", "EmbedSurface::setSurface: " + sur);
		}

		surface = sur;

		// Invalidations made while no surface was held would otherwise be lost, so a redraw is
		// forced when invalidateCount is ahead of frameCount.
		if (invalidateCount > frameCount && view != null) {
			view.invalidate();
		}

		if (container != null) {
			((EmbedViewContainer) container).onSurfaceCreated(surface, width, height, surfaceCallback);
		}

		TraceEvent.end("EmbedSurface::setSurface", null);
	}

	/**
	 * get the Surface hold...
	 * @return Surface object
	 */
	public final Surface getSurface() {
		return surface;
	}

	/**
	 * set surface info to new EmbedSurface class.
	 * @param ptr native peer
	 * @param eId embed surface id
	 * @param viewContainer container of the embedded views
	 * @param pView view invalidated when the surface content changes
	 * @param direct whether drawing into the surface or a bitmap is skipped
	 * @param container receives the surface lifecycle calls
	 */
	public final void attach(long ptr, int eId, FrameLayout viewContainer, ViewGroup pView, boolean direct,
			SurfaceContainer container) {
		nativePeer = ptr;
		embedId = eId;
		frameLayout = viewContainer;
		view = pView;
		directDraw = direct;
		// canDraw is always the opposite of directDraw, and it is fixed here.
		canDraw = !directDraw;
		this.container = container;
		nativeSetJavaPeers(ptr, this);
	}

	/**
	 * This may release the surface and request a new one as side effects. It returns true only
	 * with a valid surface, drawing allowed, and native having consumed its last update.
	 */
	public final boolean isReadyToDraw() {
		if (releasePending) {
			releasePending = false;
			if (container != null) {
				((EmbedViewContainer) container).onSurfaceDestroyed(surface);
			}
			//release surface..
			if (surface != null) {
				surface.release();
				surface = null;
			}
		}

		// With nativePeer at 0, after destroy, no new surface is requested.
		if (surface == null && nativePeer != 0) {
			org.chromium.base.m0.c("EmbedSurface", "EmbedSurface::RequestNewSurface");
			nativeRequestNewSurface(nativePeer);
		}

		return (surface != null && surface.isValid() && canDraw) && EmbedSurfaceManager.nativeIsEmbedSurfaceConsumeLastUpdate(embedId);
	}

	public final void scheduleRelease() {
		// The release is deferred to the next isReadyToDraw and only happens on API 27 and above.
		// On older versions low memory has no effect here.
		if (Build.VERSION.SDK_INT >= 27) {
			releasePending = true;
		}
	}

	/**
	 * Clear up the reference for java object
	 */
	public final void destroy() {
		if (container != null) {
			((EmbedViewContainer) container).onSurfaceDestroyed(surface);
		}
		//release surface..
		if (surface != null) {
			surface.release();
			surface = null;
		}
		// nativePeer is zeroed after nativeDestroy so isReadyToDraw stops requesting surfaces for
		// a freed peer.
		nativeDestroy(nativePeer);
		nativePeer = 0;
	}

	private native void nativeSetJavaPeers(long ptr, EmbedSurface surface);
	private native void nativeRequestNewSurface(long ptr);
	private native void nativeDestroy(long nativePeer);
}
