/*
 * Pages a RecyclerView so that the target child's center lines up with the container's center on
 * each axis. calculateDistanceToFinalSnap measures an axis with distanceToCenter only if the
 * layout manager can scroll along it, and returns 0 for that axis otherwise. The horizontal and
 * vertical orientation helpers are cached in two fields. Each is rebuilt whenever the layout
 * manager passed in is not the one it was created for.
 */
package com.taobao.android.dinamicx.widget.pagersnap;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 使用 CellPagerSnapOrientationHelper 计算目标坐标
 */
public class CellPagerSnapHelper extends PagerSnapHelper {
    // Helpers for the list we're snapping to
    @Nullable
    private CellPagerSnapOrientationHelper mMyVerticalHelper;
    @Nullable
    private CellPagerSnapOrientationHelper mMyHorizontalHelper;


    @Nullable
    @Override
    public int[] calculateDistanceToFinalSnap(
            @NonNull RecyclerView.LayoutManager layoutManager, @NonNull View
            targetView) {
        // Index 0 holds the horizontal distance and index 1 the vertical one, so a vertical-only
        // list gives something like {0, dy}.
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToCenter(layoutManager, targetView, getCellPagerSnapHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToCenter(layoutManager, targetView, getCellPagerSnapVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }
        return out;
    }

    /**
     * A positive result means the child's center lies past the container's center, so the list
     * must scroll forward by that many pixels.
     */
    public int distanceToCenter(@NonNull RecyclerView.LayoutManager layoutManager,
                                @NonNull View targetView, OrientationHelper helper) {

        // Worked example: a decorated start of 100 and a measurement of 300 put the child center
        // at 100 + 150 = 250.
        final int childCenter = helper.getDecoratedStart(targetView)
                + (helper.getDecoratedMeasurement(targetView) / 2);
        final int containerCenter;

        if (layoutManager.getClipToPadding()) {
            // With a padding start of 20 and a total space of 600, the center is 20 + 300 = 320.
            // The child from the example above then gives a delta of -70.
            containerCenter = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
        } else {
            // Without padding clipping, center on the full end instead. Example: end 1000 gives
            // 500.
            containerCenter = helper.getEnd() / 2;
        }
        int delta = childCenter - containerCenter;

        /* 偏差不超过1像素时视为已对齐，直接取0 */
        if (Math.abs(delta) <= 1) {
            return 0;
        }

        return delta;
    }

    @NonNull
    public OrientationHelper getCellPagerSnapVerticalHelper(
            @NonNull RecyclerView.LayoutManager layoutManager) {
        // The layout manager is compared by reference, so attaching to a different layout manager
        // always creates a fresh helper.
        if (mMyVerticalHelper == null
                || mMyVerticalHelper.getLayoutManager() != layoutManager) {
            mMyVerticalHelper = CellPagerSnapOrientationHelper.createVerticalHelper(layoutManager);
        }
        return mMyVerticalHelper.getOrientationHelper();
    }

    @NonNull
    public OrientationHelper getCellPagerSnapHorizontalHelper(
            @NonNull RecyclerView.LayoutManager layoutManager) {
        if (mMyHorizontalHelper == null
                || mMyHorizontalHelper.getLayoutManager() != layoutManager) {
            mMyHorizontalHelper = CellPagerSnapOrientationHelper.createHorizontalHelper(layoutManager);
        }
        return mMyHorizontalHelper.getOrientationHelper();
    }
}
