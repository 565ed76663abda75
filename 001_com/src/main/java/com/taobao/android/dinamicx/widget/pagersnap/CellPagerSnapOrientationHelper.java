/*
 * Pairs an OrientationHelper with the layout manager it was built from. This lets a cache check
 * whether a stored helper still belongs to the current layout manager. Instances come from the two
 * static factories, which set both fields. No setter changes them afterward.
 */
package com.taobao.android.dinamicx.widget.pagersnap;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

public class CellPagerSnapOrientationHelper {
    /**
     * CellPagerSnapHelper reads this through getLayoutManager and compares it by reference to
     * decide whether to rebuild its cached helper.
     */
    private RecyclerView.LayoutManager mLayoutManager;
    @Nullable
    private OrientationHelper mOrientationHelper;

    /**
     * The vertical helper measures children along the top/bottom axis. It is used when the list
     * scrolls vertically.
     */
    public static CellPagerSnapOrientationHelper createVerticalHelper(RecyclerView.LayoutManager layoutManager) {

        CellPagerSnapOrientationHelper cellPagerSnapOrientationHelper = new CellPagerSnapOrientationHelper();
        cellPagerSnapOrientationHelper.mOrientationHelper = OrientationHelper.createVerticalHelper(layoutManager);
        cellPagerSnapOrientationHelper.mLayoutManager = layoutManager;
        return cellPagerSnapOrientationHelper;
    }

    /**
     * Like createVerticalHelper, but it measures along the left/right axis.
     */
    public static CellPagerSnapOrientationHelper createHorizontalHelper(RecyclerView.LayoutManager layoutManager) {

        CellPagerSnapOrientationHelper cellPagerSnapOrientationHelper = new CellPagerSnapOrientationHelper();
        cellPagerSnapOrientationHelper.mOrientationHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        cellPagerSnapOrientationHelper.mLayoutManager = layoutManager;
        return cellPagerSnapOrientationHelper;
    }


    public RecyclerView.LayoutManager getLayoutManager() {
        return mLayoutManager;
    }


    public @Nullable
    OrientationHelper getOrientationHelper() {
        return mOrientationHelper;
    }
}
