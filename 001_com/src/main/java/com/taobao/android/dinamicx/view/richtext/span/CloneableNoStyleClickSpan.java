/*
 * Clickable span that forwards clicks to a replaceable delegate and leaves text styling untouched;
 * clones share the same delegate.
 */
package com.taobao.android.dinamicx.view.richtext.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.taobao.android.dinamicx.view.richtext.ClickSpanDelegate;

public class CloneableNoStyleClickSpan extends ClickableSpan implements PublicCloneable {
    public ClickSpanDelegate mClickDelegate;


    @NonNull
    @Override
    public Object clone() {
        // The copy reuses the delegate reference, so both spans route clicks to the same handler.
        CloneableNoStyleClickSpan span = new CloneableNoStyleClickSpan();
        span.mClickDelegate = mClickDelegate;
        return span;
    }

    public ClickSpanDelegate getClickDelegate() {
        return mClickDelegate;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // Without a delegate a click does nothing.
        if (mClickDelegate != null) {
            mClickDelegate.onClick(widget);
        }
    }

    public void setClickDelegate(ClickSpanDelegate clickDelegate) {
        mClickDelegate = clickDelegate;
    }

    /**
     * The empty body skips ClickableSpan's default underline and link color.
     */
    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
    }
}
