/*
 * Draws one text string as a Drawable, wrapped to the width of its bounds and placed near the
 * bottom edge. A StaticLayout is rebuilt from the current text and bounds width at construction,
 * on every bounds change, and whenever setMsg changes the text.
 */
package com.taobao.android.weex_framework.devtool;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TagDrawable extends Drawable {

    private StaticLayout mStaticLayout;
    private TextPaint mTextPaint;
    private String mText;
    private int mHeight;

    public TagDrawable(String text, int color, int size) {
        mText = text;
        mTextPaint = new TextPaint();
        mTextPaint.setColor(color);
        mTextPaint.setTextSize(size);
        mTextPaint.setAntiAlias(true);
        // Bounds are still unset here, so this first layout has zero width until onBoundsChange
        // rebuilds it.
        makeLayout(text);
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mHeight = bounds.height();
        makeLayout(mText);
    }

    private void makeLayout(String text) {
        mStaticLayout = new StaticLayout(text, mTextPaint, getBounds().width(), Layout.Alignment.ALIGN_NORMAL,
                1, 0, false);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.save();
        // Shifts the layout so its top sits one 1.2×text-size line above the bottom; for example,
        // height 100 and size 20 give y = 100 − 24 = 76.
        canvas.translate(0, mHeight - mTextPaint.getTextSize() * 1.2f);
        mStaticLayout.draw(canvas);
        canvas.restore();
    }

    public void setMsg(String msg) {
        // TextUtils.equals also treats two nulls as equal, so unchanged text skips the rebuild and
        // the redraw request.
        if (TextUtils.equals(msg, mText)) {
            return;
        }
        mText = msg;
        makeLayout(msg);
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // Reports translucent because only the glyph pixels are painted; alpha and color filter
        // calls above are ignored.
        return PixelFormat.TRANSLUCENT;
    }

}
