/*
 * Runs the show and dismiss animations for a popup view, leaving subclasses only to build the in
 * and out animators and name the animated property. show() hides the view and posts a task that
 * builds, configures and starts the in-animator. dismiss() drops that task if it is still queued,
 * cancels the in-animator and starts a fresh out-animator. Both paths give callbacks an
 * AnimatorWrapper holding the property name and the value array the subclass stored while creating
 * the animator, so createInAnimator and createOutAnimator must set inAnimateValue and
 * outAnimateValue.
 */
package com.taobao.android.abilitykit.ability.pop.animation.impl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.taobao.android.abilitykit.ability.pop.PopConfiguration;
import com.taobao.android.abilitykit.ability.pop.animation.AnimatorWrapper;
import com.taobao.android.abilitykit.ability.pop.animation.IAKPopAnimation;
import com.taobao.android.abilitykit.ability.pop.animation.IAKPopAnimationCallback;

public abstract class AbsAKPopAnimation<InAnimation extends Animator, OutAnimation extends Animator> implements IAKPopAnimation, Cloneable {

    /**
     * Subclasses set these inside createInAnimator and createOutAnimator; the listeners attached
     * after those calls are what read them.
     */
    protected Object inAnimateValue;
    protected Object outAnimateValue;
    @Nullable
    private InAnimation mInAnimator;
    @Nullable
    private OutAnimation mOutAnimator;
    @Nullable
    private Runnable mPendingShow;

    /**
     * Show duration in ms, starting from PopConfiguration.getShowDuration(). A positive duration
     * passed to show() replaces it for this show and all later ones.
     */
    protected int duration;

    public AbsAKPopAnimation() {
        this.duration = PopConfiguration.getShowDuration();
    }

    @NonNull
    public abstract InAnimation createInAnimator(@NonNull View target);

    @NonNull
    public abstract OutAnimation createOutAnimator(@NonNull View target);

    @Override
    public boolean isAnimating() {
        // Only started animators count, so a show still waiting in the posted task reports false.
        return (mInAnimator != null && mInAnimator.isStarted())
                || (mOutAnimator != null && mOutAnimator.isStarted());
    }

    @Override
    public long showDurationInMills() {
        return duration;
    }

    @Override
    public long dismissDurationInMills() {
        return PopConfiguration.getHideDuration();
    }

    public Interpolator provideInInterpolator() {
        return new FastOutSlowInInterpolator();
    }

    public Interpolator provideOutInterpolator() {
        return new FastOutSlowInInterpolator();
    }

    @NonNull
    private InAnimation getInAnimator(@NonNull View target) {
        // Each call builds a new animator, so position and size are read when showing or
        // dismissing, and the field holds the latest one.
        mInAnimator = createInAnimator(target);
        mInAnimator.setDuration(showDurationInMills());
        mInAnimator.setInterpolator(provideInInterpolator());
        return mInAnimator;
    }

    @NonNull
    private OutAnimation getOutAnimator(@NonNull View target) {
        mOutAnimator = createOutAnimator(target);
        mOutAnimator.setDuration(dismissDurationInMills());
        mOutAnimator.setInterpolator(provideOutInterpolator());
        return mOutAnimator;
    }

    @Override
    public void show(@NonNull final View targetView, @Nullable final View anchorView, @Nullable final IAKPopAnimationCallback callback, int duration) {
        if (duration > 0) {
            // Zero or a negative value keeps the current duration.
            this.duration = duration;
        }
        show(targetView, anchorView, callback);
    }

    @Override
    public void show(@NonNull final View targetView, @Nullable final View anchorView, @Nullable final IAKPopAnimationCallback callback) {
        // Hidden until laid out and the in-animation has progressed a little
        targetView.setVisibility(View.INVISIBLE);
        // Posting defers building the animator to a later turn of the view's message queue. This
        // gives the view a chance to be laid out before its size and window position are read.
        mPendingShow = new Runnable() {
            @Override
            public void run() {
                mInAnimator = getInAnimator(targetView);
                mInAnimator.removeAllListeners();
                mInAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        if (callback != null) {
                            callback.onAnimationStart(new AnimatorWrapper(getPropertyName(), inAnimateValue, animation.getDuration(), animation));
                        }
                    }
                     @Override
                    public void onAnimationEnd(Animator animation) {

                        targetView.setVisibility(View.VISIBLE);
                        super.onAnimationEnd(animation);
                        if (callback != null) {
                            callback.onAnimationFinished(new AnimatorWrapper(getPropertyName(), inAnimateValue, animation.getDuration(), animation));
                        }
                    }
                });
                if (mInAnimator instanceof ObjectAnimator) {
                    ((ObjectAnimator) mInAnimator).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // Callbacks get updates only once the animation has moved past its
                            // first frame.
                            if (callback != null && animation.getAnimatedFraction() > 0) {
                                callback.onAnimationUpdate();
                            }
                            // The view becomes visible early, after 10% of the animation, rather
                            // than waiting for onAnimationEnd.
                            if (animation.getAnimatedFraction() > 0.1f) {
                                targetView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                mInAnimator.start();
            }
        };
        targetView.post(mPendingShow);
    }

    @Override
    public void dismiss(@NonNull final View targetView, @Nullable final IAKPopAnimationCallback callback) {
        // Removing the queued task stops a show that never started from running after dismiss; in
        // that case the view stays INVISIBLE.
        if (mPendingShow != null) {
            targetView.removeCallbacks(mPendingShow);
        }
        if (mInAnimator != null) {
            // Cancelling a started animator also fires its onAnimationEnd, so the show listener
            // still makes the view visible and reports the show as finished before the
            // out-animation starts.
            mInAnimator.cancel();
        }
        mOutAnimator = getOutAnimator(targetView);
        mOutAnimator.removeAllListeners();
        mOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (callback != null) {
                    callback.onAnimationStart(new AnimatorWrapper(getPropertyName(), outAnimateValue, animation.getDuration(), animation));
                }
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (callback != null) {
                    callback.onAnimationFinished(new AnimatorWrapper(getPropertyName(), outAnimateValue, animation.getDuration(), animation));
                }
            }
        });
        if (mOutAnimator instanceof ObjectAnimator) {
            ((ObjectAnimator) mOutAnimator).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (callback != null && animation.getAnimatedFraction() > 0) {
                        callback.onAnimationUpdate();
                    }
                }
            });
        }
        mOutAnimator.start();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so a clone shares the current animators, pending task
        // and value arrays until it builds its own.
        return super.clone();
    }
}
