/*
 * A FrameLayout whose touch dispatch can be switched off; while the flag is set, every event is
 * refused before it reaches the layout or its children. GestureConsumptionTouchListener turns the
 * flag on around its own forwarded dispatches.
 */
package com.taobao.android.weex_framework.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MUSTouchInterceptWrapperView extends FrameLayout {

    private boolean mTouchDisabled;

    public MUSTouchInterceptWrapperView(@NonNull Context context) {
        super(context);
    }

    public MUSTouchInterceptWrapperView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MUSTouchInterceptWrapperView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mTouchDisabled){
            // Returning false reports the event to the parent as unhandled.
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    public boolean isTouchDisabled() {
        return mTouchDisabled;
    }

    public void setTouchDisabled(boolean touchDisabled) {
        this.mTouchDisabled = touchDisabled;
    }

}
