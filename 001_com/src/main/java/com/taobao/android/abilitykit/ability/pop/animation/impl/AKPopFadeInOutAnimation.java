/*
 * Fades a popup view's alpha from 0 to 1 on show and from 1 to 0 on dismiss, without reading the
 * view's size or position.
 */
package com.taobao.android.abilitykit.ability.pop.animation.impl;

import android.animation.ObjectAnimator;
import android.view.View;

import androidx.annotation.NonNull;

public class AKPopFadeInOutAnimation extends AbsAKPopAnimation<ObjectAnimator, ObjectAnimator> {

    private final String PROPERTY = "alpha";

    @Override
    public String animationKey() {
        return "fadeInOut";
    }

    @NonNull
    @Override
    public ObjectAnimator createInAnimator(@NonNull View target) {
        // The same array serves as the animator's keyframes and as the value reported to
        // callbacks, which is why it is cast back from the Object field.
        inAnimateValue = new float[] {0.0f, 1.0f};
        return ObjectAnimator.ofFloat(target, PROPERTY, (float[]) inAnimateValue);
    }

    @NonNull
    @Override
    public ObjectAnimator createOutAnimator(@NonNull View target) {
        outAnimateValue = new float[] {1.0f, 0.0f};
        return ObjectAnimator.ofFloat(target, PROPERTY, (float[]) outAnimateValue);
    }

    @Override
    public String getPropertyName() {
        return PROPERTY;
    }
}
