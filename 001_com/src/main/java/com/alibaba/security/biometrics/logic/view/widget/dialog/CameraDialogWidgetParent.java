/*
 * Sizes one of two camera preview surfaces so that it fills the view's width at the preview's
 * aspect ratio, centred in its frame.
 */
package com.alibaba.security.biometrics.logic.view.widget.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.alibaba.security.biometrics.logic.view.widget.BaseCameraWidgetParent;

import java.text.DecimalFormat;

public class CameraDialogWidgetParent extends BaseCameraWidgetParent {

    public CameraDialogWidgetParent(Context context) {
        super(context);
    }

    public CameraDialogWidgetParent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraDialogWidgetParent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns the view width in pixels.
     */
    private int getCameraSurfaceCircle() {
        return getWidth();
    }

    /**
     * 根据预览的宽高比，计算并更新其中一个surface的大小
     *
     * @param previewWidth  预览surface的宽
     * @param previewHeight 预览surface的高
     */
    public void updateSize(int previewWidth, int previewHeight, boolean onInitCameraFirst, boolean autoFocus) {
        // The width is the value from getCameraSurfaceCircle, which is in pixels, and it is assigned
        // straight to layout params, which are in pixels.
        int width = getCameraSurfaceCircle();
        // Formatting with the pattern "#0" and parsing back turns each int into its float value,
        // so the ratio is computed in floating point rather than by integer division.
        DecimalFormat df = new DecimalFormat("#0");
        FrameLayout.LayoutParams lp;
        if (onInitCameraFirst) {
            lp = (FrameLayout.LayoutParams) firstSurface.getLayoutParams();
        } else {
            lp = (FrameLayout.LayoutParams) secondSurface.getLayoutParams();
        }
        // Height is width times previewWidth/previewHeight: a 600 px view with a 640x480 preview
        // gives 600 * 1.333 = 800 px. If the view has not been laid out yet, getWidth returns 0
        // and the height is also 0. A previewHeight of 0 gives an infinite ratio, which the cast
        // turns into Integer.MAX_VALUE.
        int height = (int) (width
                * (Float.parseFloat(df.format(previewWidth)) / Float.parseFloat(df.format(previewHeight))));
        lp.width = width;
        lp.height = height;
        lp.gravity = Gravity.CENTER;
        if (onInitCameraFirst) {
            firstSurface.setLayoutParams(lp);
        } else {
            secondSurface.setLayoutParams(lp);
        }
    }
}
