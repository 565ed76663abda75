/*
 * Underline span that records a color given at construction while drawing through the platform
 * UnderlineSpan's own underline.
 */
package com.taobao.android.dinamicx.view.richtext.span;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

import androidx.annotation.NonNull;

public class CloneableUnderlineSpan extends UnderlineSpan implements PublicCloneable {
    public int mColor = 0;

    public CloneableUnderlineSpan(int color) {
        mColor = color;
    }

    public static final int UNDERLINE_WIDTH = 4;

    /**
     * Delegates entirely to UnderlineSpan, so the paint gets its standard underline.
     */
    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);

    }


    @NonNull
    @Override
    public Object clone() {
        return null;
    }
}
