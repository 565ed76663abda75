/*
 * Draws an ImageView's bitmap clipped to a circle centred in the view, with an optional stroked
 * ring around it. Each onDraw scales the bitmap so its shorter side fills the smaller view
 * dimension, applies that scale through a shader matrix and fills the circle with the shader. The
 * setters update the border paint and request a redraw.
 */
package com.alratec.ad.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class CircleImageView extends ImageView {

    private Paint borderPaint;
    private Paint fillPaint;
    private int borderWidth = 0;
    private int borderColor = Color.WHITE;
    private Matrix shaderMatrix;


    public CircleImageView(final Context context) {
        super(context);
        initPaints();
    }

    public CircleImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * Both constructors call this. The border paint starts white with zero width, so no ring is
     * drawn until setBorderWidth gives a positive value.
     */
    private void initPaints() {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
        shaderMatrix = new Matrix();
        setScaleType(ScaleType.FIT_XY);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        // Drawables that are not bitmaps get ImageView's normal rectangular drawing, using the
        // FIT_XY scale type set at construction.
        if (!(drawable instanceof BitmapDrawable)) {
            super.onDraw(canvas);
            return;
        }

        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        final int width = getWidth();
        final int height = getHeight();
        final int size = Math.min(width, height);
        // The stroke straddles the radius, so subtracting the border width keeps the ring inside:
        // size 60 with a 4-pixel border gives radius 26 and an outer edge at 28.
        final int radius = size / 2 - borderWidth;
        final int x0 = width / 2;
        final int y0 = height / 2;

        // Reset the shader matrix and compute the scale to fit the bitmap in the canvas
        shaderMatrix.reset();
        float dx = 0;
        float dy = 0;
        float scale;

        // Scale the bitmap so that its shorter side fits the smallest side of the available area, centering the rest
        if (bitmap.getWidth() * size > bitmap.getHeight() * size) {
            scale = (float) size / (float) bitmap.getHeight();
            dx = (size - bitmap.getWidth() * scale) * 0.5f;
        } else {
            scale = (float) size / (float) bitmap.getWidth();
            dy = (size - bitmap.getHeight() * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(dx + (width - size) * 0.5f, dy + (height - size) * 0.5f);

        // Set up a BitmapShader with the scaled matrix to display the bitmap within the circular area
        final BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapShader.setLocalMatrix(shaderMatrix);
        fillPaint.setShader(bitmapShader);

        // Draw the filled circular area with a border if a non-zero border width is specified
        canvas.drawCircle(x0, y0, radius, fillPaint);
        if (borderWidth > 0) {
            canvas.drawCircle(x0, y0, radius, borderPaint);
        }
    }

    public void setBorderWidth(final int borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    public void setBorderColor(final int borderColor) {
        this.borderColor = borderColor;
        borderPaint.setColor(borderColor);
        invalidate();
    }
}
