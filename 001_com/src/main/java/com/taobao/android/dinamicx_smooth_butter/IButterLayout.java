/*
 * Declares the layout and measure dispatch calls of a butter layout.
 */
package com.taobao.android.dinamicx_smooth_butter;

public interface IButterLayout {
    void dispatchLayout(boolean changed, int l, int t, int r, int b);
    void dispatchMeasure(int widthMeasureSpec, int heightMeasureSpec);
}
