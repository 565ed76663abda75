/*
 * Creates a new snap helper on each call: either the centering CellPagerSnapHelper or a plain
 * PagerSnapHelper.
 */
package com.taobao.android.dinamicx.widget.pagersnap;

import androidx.recyclerview.widget.PagerSnapHelper;

/**
 * Provider提供实例对象。
 */
public class SnapHelperProvider {
    public  CellPagerSnapHelper createCellPagerSnapHelper() {
        return new CellPagerSnapHelper();
    }

    public PagerSnapHelper createPagerSnapHelper() {
        return new PagerSnapHelper();
    }
}
