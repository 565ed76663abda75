/*
 * Manages one lazily created GameSurfaceView that a single owner at a time can place beneath the
 * other children of a FrameLayout or AbsoluteLayout. The static surfaceCreated, surfaceDestroyed
 * and surfaceChanged methods pass surface events to native, and updateVisibility reports
 * visibility. All state is static, so there is at most one container and one owner.
 * removeRenderView and updateVisibility act only when both the group and the owner match those
 * recorded by attachRenderView. The view is reused across attaches, and its SurfaceHolder callback
 * is registered only once, when the view is created.
 */
package org.chromium.content.browser;

import android.content.Context;
import android.graphics.Color;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

public class GameRenderManager {
	public static Object owner;

	public static ViewGroup container;

	public static boolean overlayAllowed = true;

	public static GameSurfaceView renderView;

	public static SurfaceHolder.Callback surfaceCallback;

	public static void surfaceCreated() {
		nativeSurfaceCreated();
	}

	public static void surfaceDestroyed() {
		nativeSurfaceDestroyed();
	}

	public static void surfaceChanged(int format, int width, int height, Surface surface) {
		nativeSurfaceChanged(format, width, height, surface);
	}

	public static void setOverlayAllowed(boolean allowed) {
		overlayAllowed = allowed;
	}

	/**
	 * Attaching again to the same group only transfers ownership and reports the view as visible,
	 * while a different group is refused as long as one is held. Index 0 places the view below the
	 * existing children. Any other layout type throws before container or owner change, although
	 * the view may already have been created.
	 */
	public static boolean attachRenderView(ViewGroup viewGroup, Object o) {
		assert viewGroup != null;
		assert o != null;

		if (container != null) {
			// Already Added
			if (container == viewGroup) {
				owner = o;
				updateVisibility(viewGroup, o, View.VISIBLE);
				return true;
			} else {
				org.chromium.base.m0.d("GameRenderManager", "GameRenderView already append to other container " + container + ", cannot append to " + viewGroup + "!");
				return false;
			}
		}

		Context context = viewGroup.getContext();
		if (renderView == null) {
			renderView = new GameSurfaceView(context);
			renderView.setZOrderMediaOverlay(true);
			renderView.setBackgroundColor(Color.WHITE);
			renderView.setBackgroundResource(0);
			renderView.setOverlayAllowed(overlayAllowed);

			surfaceCallback = new SurfaceHolderCallback();
			renderView.getHolder().addCallback(surfaceCallback);
		}

		if (viewGroup instanceof FrameLayout) {
			viewGroup.addView(renderView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else if (viewGroup instanceof AbsoluteLayout) {
			viewGroup.addView(renderView, 0, new AbsoluteLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT,
					0, 0
			));
		} else {
			throw new IllegalArgumentException("Game container need to be FrameLayout or AbsoluteLayout.");
		}

		container = viewGroup;
		owner = o;
		updateVisibility(viewGroup, o, View.VISIBLE);
		return true;
	}

	public static void removeRenderView(ViewGroup viewGroup, Object o) {
		assert viewGroup != null;
		assert o != null;
		if (viewGroup != container || owner != o) {
			return;
		}

		viewGroup.removeView(renderView);
		container = null;
		owner = null;
	}

	public static void updateVisibility(ViewGroup viewGroup, Object o, int visible) {
		// Ignored for a different group or owner, or when overlays are disallowed. Visible clears
		// the background so the surface shows through, and hidden paints it white.
		if (container == null || viewGroup != container || owner != o || !overlayAllowed) {
			return;
		}

		boolean isVisible = (visible == View.VISIBLE);
		if (isVisible) {
			renderView.setBackgroundResource(0);
		} else {
			renderView.setBackgroundColor(Color.WHITE);
		}
		nativeOnVisibilityChanged(isVisible);
	}

	public static native void nativeSurfaceCreated();
	public static native void nativeSurfaceDestroyed();
	public static native void nativeSurfaceChanged(int format, int width, int height, Surface surface);
	public static native void nativeOnVisibilityChanged(boolean isVisible);
    public static native void nativeSetOverlayVideoMode(boolean enabled);
    public static native void nativeReattachGameSurface();
}
