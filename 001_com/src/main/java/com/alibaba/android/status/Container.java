/*
 * Dialog base class that sizes and places its window. Each initPosition overload fills in defaults
 * (MATCH_PARENT size, centered gravity, zero offset) and passes them to initWindow. initWindow
 * writes the layout params and turns off background dimming. When both the screen height and the
 * status bar height are known, it then resizes the window to full width and the screen height
 * minus the status bar. getScreenHeight and getStatusBarHeight supply those two heights.
 */
package com.alibaba.android.status;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 基础dialog的Container类
 */
public class Container extends Dialog {


    public Container(@NonNull Context context) {
        super(context);
    }

    public Container(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public Container(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * dialog的位置
     */
    public void initPosition() {
        // The no-argument form asks for a full-size, centered window.
        initPosition(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, Gravity.CENTER);
    }

    /**
     * dialog的位置
     */
    public void initPosition(int width, int height) {
        initPosition(width, height, Gravity.CENTER);
    }
    /**
     * dialog的位置
     *
     * @param gravity dialog 的对齐方式
     */
    public void initPosition(int width, int height, int gravity) {
        initPosition(width, height, gravity, 0, 0);
    }

    /**
     * dialog的位置
     *
     * @param gravity dialog 的对齐方式
     * @param x       偏移方向x的坐标
     * @param y       偏移方向y的坐标
     */
    public void initPosition(int width, int height, int gravity, int x, int y) {
        initWindow(width, height, gravity, x, y);
    }


    public final void initWindow(int width, int height, int gravity, int x, int y) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = gravity;
        lp.width = width;
        lp.height = height;
        // 背景不变暗
        lp.dimAmount = 0;

        lp.x = x;
        lp.y = y;
        // The requested size is applied here first and stays in effect if the resize check below
        // fails.
        window.setAttributes(lp);

        int screenHeight = getScreenHeight(getContext()); // 屏幕高度
        int statusBarHeight = getStatusBarHeight(getContext()); // 状态栏高度
        int availableHeight = screenHeight - statusBarHeight;

        // When this passes, the resize replaces the caller's width and height. For example, a 2400
        // px screen with a 100 px status bar ends as MATCH_PARENT by 2300 px.
        if (screenHeight > 0 && statusBarHeight > 0 && availableHeight > 0) {
            getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, availableHeight);
        }
    }

    /**
     * 功能描述：获取屏幕高度<br>
     *
     * @param context 上下文
     * @return 屏幕高度
     */
    @SuppressWarnings("deprecation")
    public final int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // The value is in pixels, the same unit getStatusBarHeight returns.
        return dm.heightPixels;
    }

    /**
     * 功能描述：获取状态栏高度<br>
     *
     * @param context 上下文
     * @return 状态栏高度
     */
    public final int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the platform status_bar_height dimension by name. If the resource is missing,
        // the id is 0, the method returns 0, and initWindow skips its resize.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int height = 0;
        if (resourceId > 0) {
            // Converts the dimension to whole pixels for the current display density.
            height = resources.getDimensionPixelSize(resourceId);
        }
        return height;
    }
}
