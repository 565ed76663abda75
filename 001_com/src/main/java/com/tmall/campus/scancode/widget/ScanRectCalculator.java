/*
 * Maps an on-screen scan frame into camera preview coordinates: the frame is grown by 5% per side,
 * scaled by preview-to-window ratios, clipped, snapped to multiples of 4, padded to a square and
 * centered in the preview. getScanRect stores the centered square in mFinalRect and getScanRegion
 * hands it out only when valid, so getScanRect must run first.
 */
package com.tmall.campus.scancode.widget;

import android.graphics.Rect;
import android.hardware.Camera;

public class ScanRectCalculator {

    public Rect mFinalRect;

    public Rect getScanRect(Camera camera, int windowHeight, int windowWidth, int scanFrameTop, int scanFrameLeft, int scanFrameWidth, int scanFrameHeight) {
        if (camera == null){
            return null;
        }
        // 设置扫描框
        Rect scanFrameRect = new Rect(scanFrameTop, scanFrameLeft, scanFrameTop + scanFrameWidth, scanFrameLeft + scanFrameHeight);
        Camera.Size previewSize;
        try {
            previewSize = camera.getParameters().getPreviewSize();
        } catch (Exception e) {
            return null;
        }
        if (previewSize == null) {
            return null;
        }

        double scaleH = previewSize.height/(windowHeight*1.0);
        double scaleW = previewSize.width/(windowWidth *1.0);

        //线条边框的宽度
        int lineMarginX = (int) (scanFrameWidth * 0.05);
        int lineMarginY = (int) (scanFrameHeight * 0.05);

        Rect canvasRect = new Rect(
                (int)((scanFrameRect.top -  lineMarginY)  * scaleW),
                (int)((scanFrameRect.left - lineMarginX )  * scaleH),
                (int)((scanFrameRect.bottom + lineMarginY )  * scaleW),
                (int)((scanFrameRect.right + lineMarginX  )  * scaleH));

        //根据canvas的显示在相机显示的区域
        Rect cameraRegion = new Rect(Math.max(canvasRect.left,0),Math.max(canvasRect.top,0),Math.min(canvasRect.width(),previewSize.width),Math.min(canvasRect.height(),previewSize.height));

        mFinalRect = new Rect(Math.max(canvasRect.left,0),Math.max(canvasRect.top,0),Math.min(canvasRect.width(),windowHeight),Math.min(canvasRect.height(),windowWidth));

        final int ALIGN = 4;//矩形需要是4的倍数
        // Integer division floors each value to a multiple of 4, e.g. 203 becomes 200.
        Rect alignRect = new Rect(cameraRegion.left / ALIGN * ALIGN, cameraRegion.top / ALIGN * ALIGN,
                cameraRegion.right / ALIGN * ALIGN, cameraRegion.bottom / ALIGN * ALIGN);

        int rectWidth = Math.max(alignRect.right, alignRect.bottom);
        //需要补充宽高差的一半，并按4对齐
        int adjust = Math.abs(alignRect.right - alignRect.bottom) / (ALIGN * 2) * ALIGN;

        Rect scanRegion = null;
        if (alignRect.right > alignRect.bottom){
            //补充高度
            scanRegion = new Rect(alignRect.left, alignRect.top - adjust, rectWidth, rectWidth);
        }else{
            //补充宽度
            scanRegion = new Rect(alignRect.left - adjust, alignRect.top, rectWidth, rectWidth);
        }

        // Turns left and top plus the square's size into real corner coordinates.
        mFinalRect = new Rect(scanRegion.left, scanRegion.top, scanRegion.left + scanRegion.right, scanRegion.top + scanRegion.bottom);

        //偏移的需要再调整必须要在中间。
        int offsetX = (previewSize.width - mFinalRect.left - mFinalRect.right) / 2;
        int offsetY = (previewSize.height - mFinalRect.top - mFinalRect.bottom) / 2;

        mFinalRect.left += offsetX;
        mFinalRect.right += offsetX;
        mFinalRect.top += offsetY;
        mFinalRect.bottom += offsetY;

        // The returned Rect still carries the square's size in right and bottom, unlike
        // mFinalRect.
        return scanRegion;
    }

    public Rect getScanRegion() {
        if(mFinalRect == null){
            return null;
        }
        // Rejects a region whose left or top is zero or negative, or that has no area.
        if(mFinalRect.left <= 0 || mFinalRect.top <= 0
                || mFinalRect.right <= mFinalRect.left
                || mFinalRect.bottom <= mFinalRect.top){
            return null;
        }
        return mFinalRect;
    }
}
