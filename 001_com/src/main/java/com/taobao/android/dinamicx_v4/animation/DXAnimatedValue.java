/*
 * Pairs an animated View with the property name and value pairs the animation drives on it;
 * instances are handed to the animation listener callbacks.
 */
package com.taobao.android.dinamicx_v4.animation;

import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * @see IDXAnimation.OnAnimationListener#onSingleTargetAnimationStart(DXAnimatedValue)
 */
public class DXAnimatedValue<T> {

    private final View mTarget;
    /**
     * Each pair holds a property name and its value of type T; the list is stored as given, not
     * copied.
     */
    private final List<Pair<String, T>> mPropertyValues;

    public DXAnimatedValue(@NonNull View target, @NonNull List<Pair<String, T>> propertyValues) {
        this.mTarget = target;
        this.mPropertyValues = propertyValues;
    }

    /**
     * 获取当前动画作用的目标
     */
    @NonNull
    public View getTarget() {
        return mTarget;
    }

    /**
     * 获取当前动画能影响到的属性
     */
    @NonNull
    public List<Pair<String, T>> getPropertyValues() {
        return mPropertyValues;
    }
}
