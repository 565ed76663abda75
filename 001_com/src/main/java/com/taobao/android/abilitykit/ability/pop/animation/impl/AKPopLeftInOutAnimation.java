/*
 * Slides a popup view horizontally between one view-width to the left of its current translationX
 * and that translationX. It slides in from the left on show and back out on dismiss, and each
 * create method stores start and end positions for callbacks.
 */
package com.taobao.android.abilitykit.ability.pop.animation.impl;

import android.animation.ObjectAnimator;
import android.view.View;

import androidx.annotation.NonNull;

public class AKPopLeftInOutAnimation extends AbsAKPopAnimation<ObjectAnimator, ObjectAnimator> {

    private final String PROPERTY = "translationX";

    @Override
    public String animationKey() {
        return "leftInOut";
    }

    @NonNull
    @Override
    public ObjectAnimator createInAnimator(@NonNull View target) {
        final int[] xy = new int[2];
        target.getLocationInWindow(xy);
        float targetX = target.getTranslationX() - target.getWidth();
        float foldX = target.getTranslationX();
        // The reported pair is in window x coordinates, while the animator works on translations.
        // For example, window x 20, width 300 and translation 0 give keyframes -300 to 0 and
        // reported values -280 to 20.
        inAnimateValue = new float[]{xy[0] + targetX, xy[0] + foldX};
        return ObjectAnimator.ofFloat(target, PROPERTY, new float[]{targetX, foldX});
    }

    @NonNull
    @Override
    public ObjectAnimator createOutAnimator(@NonNull View target) {
        final int[] xy = new int[2];
        target.getLocationInWindow(xy);
        float foldX = target.getTranslationX();
        float targetX = target.getTranslationX() - target.getWidth();
        outAnimateValue = new float[]{xy[0] + foldX, xy[0] + targetX};
        return ObjectAnimator.ofFloat(target, PROPERTY, new float[]{foldX, targetX});
    }

    @Override
    public String getPropertyName() {
        return PROPERTY;
    }
}
