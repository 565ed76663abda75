/*
 * Slides a popup view vertically between one view-height above its current translationY and that
 * translationY. It drops in from the top on show and goes back up on dismiss, and each create
 * method stores start and end positions for callbacks.
 */
package com.taobao.android.abilitykit.ability.pop.animation.impl;

import android.animation.ObjectAnimator;
import android.view.View;

import androidx.annotation.NonNull;

public class AKPopTopInOutAnimation extends AbsAKPopAnimation<ObjectAnimator, ObjectAnimator> {

    private final String PROPERTY = "translationY";

    @Override
    public String animationKey() {
        return "topInOut";
    }

    @NonNull
    @Override
    public ObjectAnimator createInAnimator(@NonNull View target) {
        final int[] xy = new int[2];
        target.getLocationInWindow(xy);
        float targetY = target.getTranslationY() - target.getHeight();
        float foldY = target.getTranslationY();
        // The reported pair is in window y coordinates, while the animator works on translations.
        // For example, window y 100, height 200 and translation 0 give keyframes -200 to 0 and
        // reported values -100 to 100.
        inAnimateValue = new float[]{xy[1] + targetY, xy[1] + foldY};
        return ObjectAnimator.ofFloat(target, PROPERTY, new float[]{targetY, foldY});
    }

    @NonNull
    @Override
    public ObjectAnimator createOutAnimator(@NonNull View target) {
        final int[] xy = new int[2];
        target.getLocationInWindow(xy);
        float foldY = target.getTranslationY();
        float targetY = target.getTranslationY() - target.getHeight();
        outAnimateValue = new float[]{xy[1] + foldY, xy[1] + targetY};
        return ObjectAnimator.ofFloat(target, PROPERTY, new float[]{foldY, targetY});
    }

    @Override
    public String getPropertyName() {
        return PROPERTY;
    }
}
