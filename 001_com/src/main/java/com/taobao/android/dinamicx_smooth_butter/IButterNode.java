/*
 * Declares the butter layout and measure entry points of a node.
 */
package com.taobao.android.dinamicx_smooth_butter;

public interface IButterNode {

    void layoutWithButter(int left,int top,int right,int bottom);

    void measureWithButter(int widthMeasureSpec,int heightMeasureSpec);

}
