/*
 * Runs tween (duration-based) animations over view properties of a generic value type; subclasses
 * supply the property lookup and the value holders, and DXFloatTweenAnimation is the float
 * version. start() cancels the previous AnimatorSet, then, for each target view, transforms the
 * shared target value per property. It then either takes a ViewPropertyAnimator from
 * animateProperty, or builds a PropertyValuesHolder that runs from the property's current value to
 * that target. The holders for one view become one ObjectAnimator, and all of these play together
 * in a single AnimatorSet using the spec's duration, delay and interpolator. ViewPropertyAnimators
 * are configured and started one by one and tracked through weak references. The inner listener
 * classes report per-view start and end as DXAnimatedValue snapshots.
 */
package com.taobao.android.dinamicx_v4.animation.impl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.util.Pair;
import android.util.Property;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.annotation.NonNull;

import com.taobao.android.dinamicx_v4.animation.DXAnimatedValue;
import com.taobao.android.dinamicx_v4.animation.DXAnimationTarget;
import com.taobao.android.dinamicx_v4.animation.DXBaseAnimation;
import com.taobao.android.dinamicx_v4.animation.spec.DXTweenSpec;
import com.taobao.android.dinamicx_v4.animation.util.DXAnimationProperty;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 动画实现类
 */
public abstract class DXTweenAnimation<T> extends DXBaseAnimation<T> {

    /**
     * Only the set from the latest start(). It is null before that, after cancel(), or when the
     * last start built no ObjectAnimator.
     */
    private AnimatorSet mAnimatorSet; // 记录属性动画，方便调用者取消

    /**
     * Weak references to the ViewPropertyAnimators that were started, so this object does not keep
     * them alive. The set is replaced only when a later start() produces new ones, and
     * cancelRTAnimation clears it.
     */
    private Set<WeakReference<ViewPropertyAnimator>> mRTAnimatorRefs;

    /**
     * True only during the cancel inside start(). An explicit cancel() and natural ends therefore
     * report false.
     */
    private boolean mCancelByRestart = false; // 因重新开始而取消时为true，作为结束回调的cancel参数

    public DXTweenAnimation(@NonNull DXTweenSpec<T> spec) {
        super(spec);
    }

    @Override
    public void cancel() {
        // Stops both kinds of animation, whereas start() cancels only the AnimatorSet.
        cancelCommonAnimation();
        cancelRTAnimation();
    }

    @Override
    public void start() {
        // Raising the flag around the cancel makes the end callbacks that AnimatorSet.cancel()
        // fires synchronously report cancel=true. The flag is reset afterwards so that ends of the
        // new run report false.
        mCancelByRestart = true;
        // 取消之前属性动画
        cancelCommonAnimation();

        mCancelByRestart = false;

        // 获取并处理targets
        List<DXAnimationTarget> targets = getTargets();
        // A null target list or a null target value returns before anything new is built, leaving
        // the previous set already cancelled.
        if (targets == null) {
            return;
        }
        // 获取并处理终点
        T targetValue = getTargetValue();
        if (targetValue == null) {
            return;
        }

        List<Animator> animators = new ArrayList<>();
        Set<ViewPropertyAnimator> rtAnimators = new HashSet<>();
        for (DXAnimationTarget target : targets) {
            View realTarget = target.getTarget();
            if (realTarget == null) {
                continue;
            }
            List<String> properties = target.getProperties();
            if (properties == null || properties.isEmpty()) {
                continue;
            }
            List<PropertyValuesHolder> propertyValuesHolders = new ArrayList<>();
            ViewPropertyAnimator viewPropertyAnimator = null;

            for (int i = 0; i < properties.size(); i++) {
                String property = properties.get(i);
                // The transformer always receives the untransformed value, so each property's end
                // value is computed independently.
                T transformedTargetValue = targetValue;
                if (mTargetValueTransformer != null) {  // 把终点值转换一下
                    transformedTargetValue = mTargetValueTransformer.transformPropertyTargetValue(property, realTarget, targetValue);
                }
                // 尝试实时动画属性
                viewPropertyAnimator = animateProperty(realTarget, property, transformedTargetValue);
                // The base animateProperty returns null, so unless a subclass overrides it every
                // property takes the holder path. A property whose current value or holder is null
                // is dropped.
                if (viewPropertyAnimator == null) { // 实时不可用，生成属性动画
                    T currentValue = getCurrentValue(realTarget, property);

                    if (currentValue != null) {
                        PropertyValuesHolder valuesHolder = onCreateValuesHolder(property, currentValue, transformedTargetValue);
                        if (valuesHolder != null) {
                            propertyValuesHolders.add(valuesHolder);
                        }
                    }
                }
            }

            // A realtime animator gets the same spec timing as the set. Its start and end actions
            // report the target's whole property list.
            if (viewPropertyAnimator != null) { // 给实时动画设置参数，加入队列
                rtAnimators.add(viewPropertyAnimator);

                DXTweenSpec animationSpec = (DXTweenSpec) getAnimationSpec();

                viewPropertyAnimator
                        .setDuration(animationSpec.durationMillis)
                        .setStartDelay(animationSpec.delayMillis)
                        .setInterpolator(animationSpec.interpolator)
                        .withStartAction(new ViewPropertyAnimatorStartAction(realTarget, properties))
                        .withEndAction(new ViewPropertyAnimatorEndAction(realTarget, properties));
            }

            // A view with no holders gets no ObjectAnimator.
            if (propertyValuesHolders.isEmpty()) {
                continue;
            }

            ObjectAnimator objectAnimator = new ObjectAnimator();
            DXTweenSpec animationSpec = (DXTweenSpec) getAnimationSpec();
            objectAnimator.setTarget(realTarget);
            objectAnimator.setValues(propertyValuesHolders.toArray(new PropertyValuesHolder[0]));
            // An iterations value of -1 maps to -1 (ValueAnimator.INFINITE). Any other value
            // counts total plays, so 3 becomes 2 repeats, while 0, 1 or other negatives become 0,
            // a single play.
            objectAnimator.setRepeatCount(animationSpec.iterations == -1 ? -1 : Math.max(0, animationSpec.iterations - 1));
            objectAnimator.setRepeatMode(animationSpec.repeatMode);
            // The listener is attached only if an outer listener exists at start time.
            if (mOnAnimationListener != null) {
                objectAnimator.addListener(new CommonAnimatorListener(realTarget));
            }
            animators.add(objectAnimator);
        }

        if (!animators.isEmpty()) {
            mAnimatorSet = new AnimatorSet();
            DXTweenSpec animationSpec = (DXTweenSpec) getAnimationSpec();
            // AnimatorSet.setDuration overrides each child's duration and setInterpolator applies
            // to each child, so every view runs on one timeline, after the set's start delay.
            mAnimatorSet.setDuration(animationSpec.durationMillis);
            mAnimatorSet.setStartDelay(animationSpec.delayMillis);
            mAnimatorSet.setInterpolator(animationSpec.interpolator);

            mAnimatorSet.playTogether(animators);
            mAnimatorSet.start();
        }

        // The ViewPropertyAnimators start after the set has started.
        if (!rtAnimators.isEmpty()) {
            mRTAnimatorRefs = new HashSet<>();
            for (ViewPropertyAnimator rtAnimator : rtAnimators) {
                mRTAnimatorRefs.add(new WeakReference<>(rtAnimator));
                rtAnimator.start();
            }
        }
    }

    public void cancelCommonAnimation() {
        if (mAnimatorSet == null) {
            return;
        }
        // Cancelling a running set fires end callbacks on the child listeners. Clearing the field
        // makes a second call a no-op.
        mAnimatorSet.cancel();
        mAnimatorSet = null;
    }

    public void cancelRTAnimation() {
        if (mRTAnimatorRefs == null) {
            return;
        }
        // References that have already been collected are skipped. Because ViewPropertyAnimator
        // runs an end action only when the animation ends normally, cancelling here fires no end
        // callback.
        for (WeakReference<ViewPropertyAnimator> ref : mRTAnimatorRefs) {
            ViewPropertyAnimator animator = ref.get();
            if (animator == null) {
                continue;
            }
            animator.cancel();
        }
        mRTAnimatorRefs = null;
    }

    /**
     * Returns null when the subclass does not know the name. Otherwise it returns the view's live
     * value, which start() uses as the holder's start value.
     */
    public T getCurrentValue(@NonNull View target, @NonNull String property) {
        Property<View, T> viewProperty = getPropertyByName(property);
        if (viewProperty == null) {
            return null;
        }
        return viewProperty.get(target);
    }

    public abstract Property<View, T> getPropertyByName(@NonNull String propertyName);

    /**
     * May return null, in which case start() skips that property.
     */
    public abstract PropertyValuesHolder onCreateValuesHolder(@NonNull String property,
                                                              @NonNull T startValue,
                                                              @NonNull T endValue);

    public abstract ViewPropertyAnimator onAnimateProperty(@NonNull View target,
                                                           @NonNull String property,
                                                           @NonNull T targetValue);

    /**
     * Returning a non-null animator moves that property onto the realtime path.
     */
    public ViewPropertyAnimator animateProperty(@NonNull View target,
                                                @NonNull String property,
                                                @NonNull T targetValue) {
        return null; // 默认不使用实时动画
    }

    /**
     * Returns null only when the animator has no values. Otherwise it pairs each holder's property
     * name that the subclass recognises with the view's current value.
     */
    public DXAnimatedValue<T> getAnimatedValue(@NonNull View target, @NonNull ValueAnimator valueAnimator) {
        PropertyValuesHolder[] valuesHolders = valueAnimator.getValues();
        if (valuesHolders == null) {
            return null;
        }
        List<Pair<String, T>> pairs = new ArrayList<>();
        for (PropertyValuesHolder valuesHolder : valuesHolders) {
            Property<View, T> viewProperty = getPropertyByName(valuesHolder.getPropertyName());
            if (viewProperty != null) {
                T propertyValue = viewProperty.get(target);
                pairs.add(new Pair<>(valuesHolder.getPropertyName(), propertyValue));
            }
        }
        return new DXAnimatedValue<>(target, pairs);
    }

    /**
     * Unknown names are skipped, so the result may be empty but is never null.
     */
    public DXAnimatedValue<T> getAnimatedValueByProperties(@NonNull View target, @NonNull Collection<String> properties) {
        List<Pair<String, T>> pairs = new ArrayList<>();

        for (String propertyName : properties) {
            Property<View, T> viewProperty = getPropertyByName(propertyName);
            if (viewProperty != null) {
                T propertyValue = viewProperty.get(target);
                pairs.add(new Pair<>(propertyName, propertyValue));
            }
        }
        return new DXAnimatedValue<>(target, pairs);
    }

    public class CommonAnimatorListener extends AnimatorListenerAdapter {
        /**
         * One listener exists per ObjectAnimator, so each callback covers exactly one view.
         */
        final WeakReference<View> targetRef; // 动画目标View用弱引用，防止内存泄漏

        public CommonAnimatorListener(View target) {
            targetRef = new WeakReference<>(target);
        }

        @Override
        public void onAnimationStart(Animator animation) {
            DXAnimatedValue<T> animatedValue = getAnimatedValueByAnimator(targetRef, animation);
            if (animatedValue == null) {
                return;
            }
            mOnAnimationListener.onSingleTargetAnimationStart(animatedValue);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            DXAnimatedValue<T> animatedValue = getAnimatedValueByAnimator(targetRef, animation);
            if (animatedValue == null) {
                return;
            }
            // mCancelByRestart is true only when this end came from the cancel inside start().
            // Both natural ends and cancel() give false here.
            mOnAnimationListener.onSingleTargetAnimationEnd(animatedValue, mCancelByRestart);
        }

        public DXAnimatedValue<T> getAnimatedValueByAnimator(@NonNull WeakReference<View> targetRef,
                                                             @NonNull Animator animator) {
            View target = targetRef.get();
            // Returns null when the view has been collected, the animator is not a ValueAnimator,
            // or the outer listener has been removed since start; the caller then makes no
            // callback.
            if (target == null || !(animator instanceof ValueAnimator) || mOnAnimationListener == null) {
                return null;
            }
            return getAnimatedValue(target, (ValueAnimator) animator);
        }
    }

    /**
     * Base Runnable for the ViewPropertyAnimator start and end actions. It holds the view weakly
     * together with the target's full property list.
     */
    public abstract class ViewPropertyAnimatorAction implements Runnable {

        final WeakReference<View> targetRef;

        @NonNull
        final List<String> properties;

        public ViewPropertyAnimatorAction(@NonNull View target, @NonNull List<String> properties) {
            this.targetRef = new WeakReference<>(target);
            this.properties = properties;
        }

        @Override
        public void run() {
            View target = targetRef.get();
            // Skips the callback when the listener is gone or the view has been collected.
            if (mOnAnimationListener == null || target == null) {
                return;
            }
            onAction(target);
        }

        public abstract void onAction(@NonNull View target);
    }

    public class ViewPropertyAnimatorStartAction extends ViewPropertyAnimatorAction {
        public ViewPropertyAnimatorStartAction(@NonNull View target, @NonNull List<String> properties) {
            super(target, properties);

        }

        @Override
        public void onAction(@NonNull View target) {
            // Reports every property of the target, using the values read at the moment the action
            // runs.
            DXAnimatedValue<T> animatedValue = getAnimatedValueByProperties(target, properties);
            mOnAnimationListener.onSingleTargetAnimationStart(animatedValue);
        }
    }

    public class ViewPropertyAnimatorEndAction extends ViewPropertyAnimatorAction {

        public ViewPropertyAnimatorEndAction(@NonNull View target, @NonNull List<String> properties) {
            super(target, properties);
        }

        @Override
        public void onAction(@NonNull View target) {
            DXAnimatedValue<T> animatedValue = getAnimatedValueByProperties(target, properties);
            // Always reports cancel as false, since ViewPropertyAnimator runs end actions only
            // after a normal end.
            mOnAnimationListener.onSingleTargetAnimationEnd(animatedValue, false);
        }

    }

    public static class DXFloatTweenAnimation extends DXTweenAnimation<Float> {

        public DXFloatTweenAnimation(@NonNull DXTweenSpec<Float> spec) {
            super(spec);
        }

        @Override
        public Property<View, Float> getPropertyByName(@NonNull String propertyName) {
            // Resolves names through DXAnimationProperty.get with Float.class. Unknown names give
            // null, which makes callers skip that property.
            DXAnimationProperty<Float> floatProperty = DXAnimationProperty.get(propertyName, Float.class);
            if (floatProperty == null) {
                return null;
            }
            return floatProperty.property;
        }

        @Override
        public PropertyValuesHolder onCreateValuesHolder(@NonNull String property,
                                                         @NonNull Float startValue,
                                                         @NonNull Float endValue) {
            Property<View, Float> viewProperty = getPropertyByName(property);
            if (viewProperty == null) {
                return null;
            }
            // Builds a float holder that animates from the view's current value to the transformed
            // target value.
            return PropertyValuesHolder.ofFloat(viewProperty, startValue, endValue);
        }

        @Override
        public ViewPropertyAnimator onAnimateProperty(@NonNull View target, @NonNull String property, @NonNull Float targetValue) {
            DXAnimationProperty<Float> floatProperty = DXAnimationProperty.get(property, Float.class);
            if (floatProperty == null) {
                return null;
            }
            // Delegates to the float property's animateProperty and returns null for unknown
            // names.
            return floatProperty.animateProperty(target, targetValue);
        }
    }

}
