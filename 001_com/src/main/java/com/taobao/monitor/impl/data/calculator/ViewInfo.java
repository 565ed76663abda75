/*
 * Builds pooled screen-space boxes for views. obtain clamps a view's window position to the
 * screen; obtainWithCheck also clips the box to the parent's on-screen bounds and turns an empty
 * result into a zero box. Instances are taken from and returned to a static queue holding up to
 * POOL_SIZE entries.
 */
package com.taobao.monitor.impl.data.calculator;

import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import com.taobao.monitor.impl.common.DynamicConstants;
import com.taobao.monitor.impl.data.ViewUtils;

import java.util.LinkedList;
import java.util.Queue;

public class ViewInfo {

    /**
     * Kept only while debug output is enabled, so toString prints null otherwise.
     */
    public View view;
    public int left;
    public int right;
    public int top;
    public int bottom;

    /**
     * Fixed at 10 by both factories, or 0 when a box is emptied.
     */
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;

    public boolean isText;

    public static final int POOL_SIZE = 100;
    public static final Queue<ViewInfo> queue = new LinkedList<>();

    /**
     * Coordinates are not reset here, and view is cleared only when the object enters the pool.
     */
    public void recycle() {
        if (queue.size() < POOL_SIZE) {
            view = null;
            queue.add(this);
        }
    }

    public static ViewInfo obtain(View view, View rootView) {
        ViewInfo viewInfo = queue.poll();
        if (viewInfo == null) {
            viewInfo = new ViewInfo();
        }

        int[] location = ViewUtils.getAbsLocationInWindow(view, rootView);
        boolean isText = view instanceof TextView;
        int left = location[0] > 0 ? location[0] : 0;
        // Example: a view at x = -30 with width 200 on a 1080-wide screen gets left 0 and right
        // 170.
        int right = location[0] + view.getWidth() > ViewUtils.screenWidth ? ViewUtils.screenWidth : location[0] + view.getWidth();

        int top = location[1] > 0 ? location[1] : 0;
        int bottom = location[1] + view.getHeight() > ViewUtils.screenHeight ? ViewUtils.screenHeight : location[1] + view.getHeight();

        viewInfo.isText = isText;

        viewInfo.left = left;
        viewInfo.right = right;
        viewInfo.top = top;
        viewInfo.bottom = bottom;
        viewInfo.paddingLeft = 10;
        viewInfo.paddingTop = 10;
        viewInfo.paddingRight = 10;
        viewInfo.paddingBottom = 10;

        if (DynamicConstants.outputDebugInfo) {
            viewInfo.view = view;
        }
        return viewInfo;
    }

    /**
     * 这里主动计算子View，这里首先考虑明显的越界问题
     */
    public static ViewInfo obtainWithCheck(View view, View rootView) {
        ViewInfo info = queue.poll();
        if (info == null) {
            info = new ViewInfo();
        }

        // When the parent is not a View, the pooled or new object is returned without setting any
        // coordinates.
        ViewParent parent = view.getParent();
        if (!(parent instanceof View)) {
            return info;
        }

        View parentView = (View) parent;
        // The parent box is clamped to the screen in the same way as the child's.
        int[] parentLocation = ViewUtils.getAbsLocationInWindow(parentView, rootView);
        int parentT = parentLocation[1] > 0 ? parentLocation[1] : 0;
        int parentB = parentLocation[1] + parentView.getHeight() < ViewUtils.screenHeight ? parentLocation[1] + parentView.getHeight() : ViewUtils.screenHeight;
        int parentL = parentLocation[0] > 0 ? parentLocation[0] : 0;
        int parentR = parentLocation[0] + parentView.getWidth() < ViewUtils.screenWidth ? parentLocation[0] + parentView.getWidth() : ViewUtils.screenWidth;

        int[] location = ViewUtils.getAbsLocationInWindow(view, rootView);
        boolean isText = view instanceof TextView;
        int left = location[0] > 0 ? location[0] : 0;
        int right = location[0] + view.getWidth() > ViewUtils.screenWidth ? ViewUtils.screenWidth : location[0] + view.getWidth();
        int top = location[1] > 0 ? location[1] : 0;
        int bottom = location[1] + view.getHeight() > ViewUtils.screenHeight ? ViewUtils.screenHeight : location[1] + view.getHeight();

        info.isText = isText;
        // Intersects the child with the parent. Example: parent spanning x 100 to 300, child at x
        // 250 with width 100 gives left 250 and right 300; a child at x 320 gives left 320 and
        // right 300, which the check below empties.
        info.left = Math.max(left, parentL);
        info.right = Math.min(right, parentR);
        info.top = Math.max(top, parentT);
        info.bottom = Math.min(bottom, parentB);
        info.paddingLeft = 10;
        info.paddingTop = 10;
        info.paddingRight = 10;
        info.paddingBottom = 10;

        // The test uses the bounds after parent clipping. An empty
        // view becomes an all-zero box.
        if (info.right - info.left <= 0 || info.bottom - info.top <= 0) {
            info.left = 0;
            info.right = 0;
            info.top = 0;
            info.bottom = 0;
            info.paddingLeft = 0;
            info.paddingTop = 0;
            info.paddingRight = 0;
            info.paddingBottom = 0;
        }
        if (DynamicConstants.outputDebugInfo) {
            info.view = view;
        }
        return info;
    }

    @Override
    public String toString() {
        return "ViewInfo" +
                "{T=" + top +
                ",B=" + bottom +
                ",L=" + left +
                ",R=" + right +
                "," + view +
                '}';
    }
}
