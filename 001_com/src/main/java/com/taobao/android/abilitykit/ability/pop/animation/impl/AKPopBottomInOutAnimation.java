/*
 * Slides a popup view vertically between one view-height below its current translationY and that
 * translationY: in from below on show, back down on dismiss. Each create method also stores the
 * start and end positions for the base class to report to callbacks.
 */
package com.taobao.android.abilitykit.ability.pop.animation.impl;

import android.animation.ObjectAnimator;
import android.view.View;

import androidx.annotation.NonNull;

import com.taobao.android.megautils.ScreenUtil;

public class AKPopBottomInOutAnimation extends AbsAKPopAnimation<ObjectAnimator, ObjectAnimator> {

    private final String PROPERTY = "translationY";

    @Override
    public String animationKey() {
        return "bottomInOut";
    }

    @NonNull
    @Override
    public ObjectAnimator createInAnimator(@NonNull View target) {
        final int[] xy = new int[2];
        target.getLocationInWindow(xy);
        float targetY = target.getTranslationY() + (target.getHeight());
        float origin = target.getTranslationY();
        // The reported values add the window y position to each translation and pass them through
        // ScreenUtil.px2dip. For example, window y 500, height 400 and translation 0 give px2dip
        // of 900, then px2dip of 500.
        inAnimateValue = new float[]{ScreenUtil.px2dip(target.getContext(), xy[1] + targetY), ScreenUtil.px2dip(target.getContext(), xy[1] + origin)};
        return ObjectAnimator.ofFloat(target, PROPERTY, new float[]{targetY, origin});
    }

    @NonNull
    @Override
    public ObjectAnimator createOutAnimator(@NonNull View target) {
        final int[] xy = new int[2];
        target.getLocationInWindow(xy);
        float origin = target.getTranslationY();
        float targetY = target.getTranslationY() + (target.getHeight());
        outAnimateValue = new float[]{ScreenUtil.px2dip(target.getContext(), xy[1] + origin), ScreenUtil.px2dip(target.getContext(), xy[1] + targetY)};
        return ObjectAnimator.ofFloat(target, PROPERTY, new float[]{origin, targetY});
    }

    @Override
    public String getPropertyName() {
        return PROPERTY;
    }
}
