/*
 * Keeps a static map from embed id to EmbedSurface and runs each surface's lifecycle on the main
 * thread, which the asserts check. createSurface asks native for a peer and, on success, builds an
 * EmbedFrameLayout container and records the size. invalidateSurface marks a surface dirty.
 * drawSurface then works in one of two modes: in GPU mode it pushes a native frame and paints the
 * container onto the Surface, and in software mode it renders the view into a bitmap that is
 * handed to native and recycled. applySize is shared by creation, explicit resizes and every draw.
 * releaseSurface removes an entry and tears down both the Java and native sides.
 */
package org.chromium.content.browser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Collection;
import java.util.HashMap;

import org.chromium.android_webview.EmbedViewContainer;
import org.chromium.base.TraceEvent;

public class EmbedSurfaceManager {
	//value of EmbeddedSurface id invalid.
	public static final int INVALID_ID = 0;

	/**
	 * Single global listener, replaced by setSurfaceListener and notified from drawSurface after a
	 * resize from a nonzero size or after a surface's first canvas draw.
	 */
	public static SurfaceListener surfaceListener;

	public static final boolean debugEnabled = org.chromium.base.i1.d;

	/**
	 * nextId pre-increments this, so the first id handed out is 1 and never INVALID_ID.
	 */
	public static long idCounter = 0;

	/**
	 * Translucent dark blue stroke, 10 px wide, used only for the diagonal cross drawn over the
	 * surface when debugEnabled.
	 */
	public static final Paint debugPaint = new Paint();

	static {
		debugPaint.setColor(Color.argb(80, 0, 0, 100));
		debugPaint.setStrokeWidth(10);
	}

	public static boolean isDebugEnabled() {
		return debugEnabled;
	}

	public static long nextId() {
		assert Looper.getMainLooper() == Looper.myLooper();
		return ++idCounter;
	}
	public static native SurfaceTexture nativeCreateSurfaceTexture(int embedId);
	public static native void nativeReleaseEmbedSurface(int embedId);
	public static native long nativeCreateEmbedSurface(long nativeContent,
			int embedId);
	public static native boolean nativeIsEmbedSurfaceConsumeLastUpdate(int embedId);
	public static native void nativeUpdateEmbedSurface(int embedId);
	public static native void nativeUpdateEmbedSurfaceBitmap(int embedId, Bitmap data);
	public static native void nativeSetEmbedSurfaceSize(int embedId, int width, int height);

	//map of the embedded surfaces, Key: embed surface id. Value: EmbedSurface object
	public static HashMap surfaces = new HashMap<>();

	/**
	 * Unknown ids are ignored. The entry leaves the map first, so later lookups by this id find
	 * nothing. The layout and view references are cleared, and destroy notifies the container,
	 * releases the Surface and frees the native peer before native is told to release the id.
	 */
	public static void releaseSurface(int embedId) {
		assert embedId != INVALID_ID;
		assert Looper.getMainLooper() == Looper.myLooper();
		EmbedSurface surface = (EmbedSurface) surfaces.get(embedId);
		if (surface == null) {
			return;
		}
		TraceEvent.begin("EmbedSurface::ReleaseEmbedSurface", null);
		if (debugEnabled) {
			org.chromium.base.m0.c("EmbedSurfaceManager", "ReleaseEmbedSurface id=" + surface.embedId);
		}
		surfaces.remove(embedId);
		surface.frameLayout = null;
		surface.view = null;
		surface.destroy();
		nativeReleaseEmbedSurface(surface.embedId);
		TraceEvent.end("EmbedSurface::ReleaseEmbedSurface", null);
	}

	public static void setSurfaceListener(SurfaceListener listener) {
		surfaceListener = listener;
	}

	/**
	 * Returns true when a surface for embedId exists after the call, whether it was already mapped
	 * or freshly created; it returns false only when native returns a zero peer. In both success
	 * paths the given view is added to the container at full size, so a second call with the same
	 * id adds a second child. needsDraw becomes EmbedSurface.directDraw, which turns off the
	 * Canvas and bitmap drawing in drawSurface.
	 */
	public static boolean createSurface(long nativeContent, int embedId, int width, int height,
			View view, ViewGroup frameLayout, boolean needsDraw, SurfaceContainer container) {
		assert embedId != INVALID_ID;
		assert nativeContent != 0;
		assert Looper.getMainLooper() == Looper.myLooper();
		boolean outHasCreate = false;

		EmbedSurface surface = (EmbedSurface) surfaces.get(embedId);
		if(surface != null) {
			outHasCreate = true;
		}

		if (surface == null) {
			TraceEvent.begin("EmbedSurface::CreateEmbedSurface", null);

			if (debugEnabled) {
				org.chromium.base.m0.c("EmbedSurfaceManager", "CreateEmbedSurface" + " id=" + embedId + ", size:" + width
						+ "x" + height + ", gpu mode: " );
			}
			long ptr = nativeCreateEmbedSurface(nativeContent, embedId);

			if (ptr != 0) {
				// The new EmbedFrameLayout becomes the surface's container, while the caller's
				// frameLayout argument is stored as EmbedSurface.view, which is the view
				// invalidateSurface invalidates.
				EmbedFrameLayout tmpFrameLayout = new EmbedFrameLayout(frameLayout.getContext(), embedId);

				surface = new EmbedSurface();
				surface.attach(ptr, embedId, tmpFrameLayout, frameLayout, needsDraw, container);
				// A fresh surface starts at 0x0, so a nonzero size reaches native here and
				// needsInvalidate stays false; a 0x0 request returns early from applySize.
				applySize(surface, width, height);
				surfaces.put(embedId, surface);
				outHasCreate = true;
			}
			TraceEvent.end("EmbedSurface::CreateEmbedSurface", null);
		}
		if(surface != null && surface.frameLayout != null) {
			surface.frameLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
		}
		if (outHasCreate) {
			org.chromium.base.m0.b("EmbedSurfaceManager", "CreateEmbedSurface succeeded, id=" + embedId);
		} else {
			org.chromium.base.m0.a("EmbedSurfaceManager", "CreateEmbedSurface failed, id=" + embedId, new Object[0]);
		}
		return outHasCreate;
	}

	/**
	 * Returns the EmbedFrameLayout made at creation, or null for unknown or released ids.
	 */
	public static FrameLayout getContainer(int embedId) {
		assert embedId != INVALID_ID;
		assert Looper.getMainLooper() == Looper.myLooper();
		EmbedSurface surface = (EmbedSurface) surfaces.get(embedId);
		return surface != null ? surface.frameLayout : null;
	}

	/**
	 * Unknown ids and surfaces without a container are ignored without error.
	 */
	public static void attachView(int embedId, View child) {
		assert embedId != INVALID_ID;
		assert Looper.getMainLooper() == Looper.myLooper();
		EmbedSurface surface = (EmbedSurface) surfaces.get(embedId);
		if(surface != null) {
			if(surface.frameLayout != null) {
				((EmbedFrameLayout)surface.frameLayout).attach(child);
			}
		}
	}

	/**
	 * Unlike the other lookups, INVALID_ID is treated as an ordinary input and yields null rather
	 * than failing an assertion.
	 */
	public static EmbedSurface getSurface(int embedId) {
		assert Looper.getMainLooper() == Looper.myLooper();
		if (embedId == INVALID_ID) {
			return null;
		}
		return (EmbedSurface) surfaces.get(embedId);
	}

	public static void setSurfaceSize(int embedId, int width, int height) {
		assert embedId != INVALID_ID;
		assert Looper.getMainLooper() == Looper.myLooper();
		EmbedSurface surface = (EmbedSurface) surfaces.get(embedId);
		if (surface != null) {
			applySize(surface, width, height);
		}
	}

	/**
	 * GPU mode:
	 * 1: if the surface was invalidated since the last frame, the native side is asked to update it.
	 * 2: unless drawing is direct, the container is drawn into the surface.
	 * Software mode:
	 * 1. The view is drawn into a bitmap (or the given bitmap is used), which is passed to the native peer
	 *    and recycled afterwards.
	 * @param embedId
	 * @param view
	 * @param gpuMode
	 * @param extBitmap
	 * @param isInForeground
	 */
	public static boolean drawSurface(int embedId, View view, boolean gpuMode, Bitmap extBitmap, boolean isInForeground) {
		assert embedId != INVALID_ID;
		assert Looper.getMainLooper() == Looper.myLooper();

		boolean hasDrawn = false;
		EmbedSurface surface = (EmbedSurface) surfaces.get(embedId);
		// The size comes from the view passed in, not the stored one; a zero or negative
		// dimension, as before layout, returns false without touching the surface.
		int width = view.getWidth();
		int height = view.getHeight();
		if (surface == null || width <= 0 || height <= 0) {
			return false;
		}
		TraceEvent.begin("EmbedSurface::DrawEmbedSurface", null);
		if (debugEnabled) {
			org.chromium.base.m0.c("EmbedSurfaceManager", "DrawEmbedSurface id=" + embedId + ", size:" + view.getWidth() + "x" + view.getHeight()
					+ ", draw count:" + surface.drawCount + ", isSurfaceNeedDraw=" + (surface.invalidateCount > surface.frameCount)
					+ ", isSurfaceCanDraw=" + surface.isReadyToDraw());
		}
		((EmbedFrameLayout)surface.frameLayout).setKeepContent(isInForeground);

		// Every draw resizes to the view's current size, so a layout change is picked up here even
		// without a call to setSurfaceSize.
		applySize(surface, width, height);

		if (gpuMode) {
			// A GPU frame is produced only when the surface was invalidated since the last frame,
			// and then only before the first canvas draw or while in the background. For example,
			// invalidateCount 3, frameCount 2, drawCount 5 in the foreground gives false, and
			// nothing is drawn.
			boolean needDraw = (surface.invalidateCount > surface.frameCount)
					&& (surface.drawCount == 0 || !isInForeground);
			if (needDraw) {
				// isReadyToDraw may release a surface flagged by onLowMemory and ask native for a
				// new one, so it can return false even for a surface that drew before.
				if (surface.isReadyToDraw()) {
					// draw the embedded surface content on the surface texture.
					TraceEvent.begin("EmbedSurface::UpdateEmbedSurface", null);

					if (surface.invalidateCount > surface.frameCount) {
						if (debugEnabled) {
							org.chromium.base.m0.c("EmbedSurfaceManager", "EmbedSurface::UpdateEmbedSurface" + ", drawCount="
									+ surface.drawCount + ", surfaceInvalidateCount:" + surface.invalidateCount
									+ ", surfaceFrameCount:" + surface.frameCount + ", forceInvalidate:"
									+ false);
						}
						if (surface.surface != null && surface.frameLayout != null) {
							nativeUpdateEmbedSurface(surface.embedId);
							// Setting frameCount to invalidateCount marks every pending
							// invalidation as consumed, so several invalidations collapse into one
							// frame. The step is skipped when the Surface or container is gone,
							// which leaves the surface dirty for the next draw.
							surface.frameCount = surface.invalidateCount;
						}
					}

					TraceEvent.end("EmbedSurface::UpdateEmbedSurface", null);

					// Draw the container into the surface
					if (!surface.directDraw) {
						TraceEvent.begin("EmbedSurface::drawToSurface", null);
						Canvas canvas;
						// The flag chooses between a hardware-accelerated and a software canvas
						// lock; either way the finally block must post the canvas to unlock the
						// Surface.
						if (org.chromium.base.i1.v) {
							canvas = surface.surface.lockHardwareCanvas();
						} else {
							canvas = surface.surface.lockCanvas(null);
						}
						try {
							if (debugEnabled) {
								org.chromium.base.m0.c("EmbedSurfaceManager", "EmbedSurface::DrawToSurface, canvas:" + canvas.getWidth() + "x" + canvas.getHeight()
										+ ", view:" + view.getWidth() + "x" + view.getHeight());
							}
							// CLEAR wipes the previous pixels to transparent, so transparent areas
							// of the container do not show stale content.
							canvas.drawColor(0, PorterDuff.Mode.CLEAR);
							surface.frameLayout.draw(canvas);
							if (debugEnabled) {
								// Draw cross
								canvas.drawLine(0, 0, canvas.getWidth(),
										canvas.getHeight(),
										debugPaint
								);
								canvas.drawLine(canvas.getWidth(), 0, 0,
										canvas.getHeight(), debugPaint);
							}
							// Reaching 1 here triggers the first-draw notification below, and any
							// nonzero value blocks further GPU draws while in the foreground.
							surface.drawCount++;
						} finally {
							TraceEvent.begin("EmbedSurface::UnlockCanvasAndPost", null);

							surface.surface.unlockCanvasAndPost(canvas);

							TraceEvent.end("EmbedSurface::UnlockCanvasAndPost", null);
						}

						TraceEvent.end("EmbedSurface::drawToSurface", null);
					}
					// The container's first child, or the container itself when it has no
					// children, is scheduled to redraw on the next animation frame.
					// needsInvalidate is reset so the notification fires once per resize.
					if (surface.needsInvalidate || surface.drawCount == 1) {
						if (surfaceListener != null) {
							surfaceListener.onUpdated();
						}
						if (surface.frameLayout != null) {
							View tmpView = surface.frameLayout;
							if (surface.frameLayout.getChildCount() > 0) {
								tmpView = surface.frameLayout.getChildAt(0);
							}
							tmpView.postInvalidateOnAnimation();
						}
						surface.needsInvalidate = false;
					}

					hasDrawn = true;
				} else {
					// When the surface is not ready, the child is still scheduled to redraw. The
					// result is true only if frameAvailable flagged a frame that native had not
					// yet consumed.
					if (surface.frameLayout != null) {
						View tmpView = surface.frameLayout;
						if (surface.frameLayout.getChildCount() > 0) {
							tmpView = surface.frameLayout.getChildAt(0);
						}
						tmpView.postInvalidateOnAnimation();
					}
					hasDrawn = surface.pendingFrame;
				}
			}
		}
		else {
			// A caller bitmap is used only if it exactly matches the view's size and is ARGB_8888;
			// an accepted bitmap is passed to native as given, without drawing the view into it.
			if (!surface.directDraw) {
				Bitmap bitmap = null;
				if (extBitmap != null) {
					if (extBitmap.getWidth() == view.getWidth() &&
							extBitmap.getHeight() == view.getHeight() &&
							extBitmap.getConfig() == Bitmap.Config.ARGB_8888) {
						bitmap = extBitmap;

						surface.bitmap = bitmap;
					}
				} else {
					// A bitmap is allocated when none is cached or the view size changed; because
					// the cached bitmap is cleared after every pass, this allocates on each draw.
					if (
							surface.bitmap == null
							|| surface.bitmap.getWidth() != view.getWidth()
							|| surface.bitmap.getHeight() !=  view.getHeight()
					) {
						bitmap = null;
						int bitmapWidth =  view.getWidth();
						int bitmapHeight = view.getHeight();
						Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

						TraceEvent.begin("EmbedSurface::CreateBitmap", null);

						// A failed allocation, including OutOfMemoryError, leaves bitmap null, so
						// the cache is cleared and the view is not drawn.
						try {
							long bitmapDurationNs = System.nanoTime();
							bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, bitmapConfig);
							// The difference is in nanoseconds; dividing by 1e6 prints
							// milliseconds, so 2,500,000 ns shows as 2.5ms.
							long durationSeconds = (System.nanoTime() - bitmapDurationNs);
							if (debugEnabled) {
								org.chromium.base.m0.c("EmbedSurfaceManager", "CreateBitmap" + ", Time:" + (durationSeconds) / 1e6 + "ms" + ", Size:" + bitmapWidth + "x"
										+ bitmapHeight);
							}
						} catch (OutOfMemoryError e) {
							org.chromium.base.m0.d("EmbedSurfaceManager", "Error allocating bitmap");
						} catch (Throwable t) {
							org.chromium.base.m0.a("EmbedSurfaceManager", "Error allocating bitmap " + t.toString(), new Object[0]);
						}

						TraceEvent.end("EmbedSurface::CreateBitmap", null);

						surface.bitmap = bitmap;
					}

					// Do not pass invalid bitmap to webkit
					if (surface.bitmap != null) {
						Canvas canvas = new Canvas(surface.bitmap);
						canvas.drawColor(0, PorterDuff.Mode.CLEAR);
						view.draw(canvas);
					}
				}
			}

			// Do not pass invalid bitmap to webkit
			if(surface.bitmap != null){
				//pass the bitmap to native part.
				nativeUpdateEmbedSurfaceBitmap(embedId, surface.bitmap);
				//the bitmap is recycled once it has been passed to native part.
				surface.bitmap.recycle();
				// Dropping the reference after recycle keeps the size check above from reusing a
				// recycled bitmap; an accepted caller bitmap is recycled here as well.
				surface.bitmap = null;
			}
		}
		TraceEvent.end("EmbedSurface::DrawEmbedSurface", null);

		// The software path never sets hasDrawn, so it always returns false even after passing a
		// bitmap to native.
		return hasDrawn;
	}

	/**
	 * Only flags surfaces. Below API 27 scheduleRelease does nothing; on newer levels each Surface
	 * is released at its next isReadyToDraw call.
	 */
	public static void onLowMemory(int level) {
		TraceEvent.begin("EmbedSurface::OnLowMemory", null);
		org.chromium.base.m0.c("EmbedSurfaceManager", "EmbedSurface::OnLowMemory, level=" + level + ", count=" + surfaces.size());
		for (EmbedSurface surface : (Collection<EmbedSurface>) surfaces.values()) {
			org.chromium.base.m0.c("EmbedSurfaceManager", "EmbedSurface::OnLowMemory, id=" + surface.embedId
					+ ", surface=" + surface.surface);
			surface.scheduleRelease();
		}
		TraceEvent.end("EmbedSurface::OnLowMemory", null);
	}

	/**
	 * Set the surface size and notify the native part and the container if it changes.
	 * @param surface the embed surface
	 * @param width  width
	 * @param height the height
	 */
	public static void applySize(EmbedSurface surface, int width, int height) {
		// Equal sizes return early, so repeated draws at a stable size make no native call.
		if (width == surface.width && height == surface.height) {
			return;
		}

		TraceEvent.begin("EmbedSurface::ResizeEmbedSurface", null);

		if (debugEnabled) {
			org.chromium.base.m0.c("EmbedSurfaceManager", "ResizeEmbedSurface id=" + surface.embedId + ", size:" + surface.width + "x" + surface.height
					+ " -> " + width + "x" + height);
		}

		//notify native part of the new size.
		nativeSetEmbedSurfaceSize(surface.embedId, width, height);
		// Computed from the old size: a first resize from 0x0 leaves it false, while a change from
		// 100x50 to 200x50 sets it, so the next GPU draw notifies the listener.
		surface.needsInvalidate = surface.width > 0 && surface.height > 0;
		surface.width = width;
		surface.height = height;
		// The container hears onSurfaceChanged only while a Surface exists; a Surface set later is
		// reported through onSurfaceCreated with the then-current width and height.
		if (surface.container != null && surface.surface != null) {
			((EmbedViewContainer) surface.container).onSurfaceChanged(surface.surface, width, height);
		}

		TraceEvent.end("EmbedSurface::ResizeEmbedSurface", null);
	}

	public static void invalidateSurface(int embedId) {
		assert embedId != INVALID_ID;
		assert Looper.getMainLooper() == Looper.myLooper();
		EmbedSurface surface = (EmbedSurface) surfaces.get(embedId);
		if (surface != null) {
			TraceEvent.begin("EmbedSurface::InvalidateEmbedSurface", null);
			if (debugEnabled) {
				org.chromium.base.m0.c("EmbedSurfaceManager", "EmbedSurface::InvalidateEmbedSurface, drawCount=" + surface.drawCount
								+ ", surfaceInvalidateCount:" + surface.invalidateCount
								+ ", surfaceFrameCount:" + surface.frameCount);
			}
			// Pushing invalidateCount past frameCount is what lets the next GPU drawSurface
			// produce a frame.
			surface.invalidateCount++;
			//invalidate the host view so that the surface is redrawn
			surface.view.invalidate();

			TraceEvent.end("EmbedSurface::InvalidateEmbedSurface", null);
		}
	}
}
