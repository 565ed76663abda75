/*
 * Drives spring-physics animations of float view properties, with one group per target view.
 * start() cancels any previous run and resolves each target's property names into float
 * properties. For each target it builds a SpringAnimationGroup that holds one SpringAnimation per
 * property, all using the spec's damping ratio and stiffness. It then starts every group and keeps
 * them in mSpringAnimationGroups so that cancel() can stop them later. Each group reports start
 * once, and reports end only after its last spring finishes; SpringAnimationListener turns those
 * group events into DXAnimatedValue callbacks built from the view's current property values.
 */
package com.taobao.android.dinamicx_v4.animation.impl;

import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.taobao.android.dinamicx_v4.animation.DXAnimatedValue;
import com.taobao.android.dinamicx_v4.animation.DXAnimationTarget;
import com.taobao.android.dinamicx_v4.animation.DXBaseAnimation;
import com.taobao.android.dinamicx_v4.animation.IDXAnimation;
import com.taobao.android.dinamicx_v4.animation.spec.DXSpringSpec;
import com.taobao.android.dinamicx_v4.animation.util.DXAnimationProperty;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 弹性动画
 */
public class DXSpringAnimation extends DXBaseAnimation<Float> {

    /**
     * Holds the groups from the last start() that built any. It is null before the first start,
     * after cancel(), and after a start() that found nothing to animate.
     */
    private List<SpringAnimationGroup> mSpringAnimationGroups; // 内部记录一下所有属性的SpringAnimation对象，方便取消

    public DXSpringAnimation(@NonNull DXSpringSpec spec) {
        super(spec);
    }

    @Override
    public void cancel() {
        // Cancels every group and then drops the list, so calling cancel() twice, or before
        // start(), does nothing.
        if (mSpringAnimationGroups != null && !mSpringAnimationGroups.isEmpty()) {
            for (SpringAnimationGroup animationGroup : mSpringAnimationGroups) {
                animationGroup.cancel();
            }
        }
        mSpringAnimationGroups = null;
    }

    @Override
    public void start() {
        // if old animation is still running, cancel it.
        cancel();

        // Because start() cancels first, a restart never leaves two sets of springs driving the
        // same properties. With no targets the method returns with nothing running.
        List<DXAnimationTarget> targetGroups = getTargets();
        if (targetGroups == null || targetGroups.isEmpty()) {
            return;
        }

        List<SpringAnimationGroup> springAnimationGroups = new ArrayList<>();
        for (DXAnimationTarget targetGroup : targetGroups) {
            // The target value is read once per target. A target is skipped when its view, its
            // property list or that value is missing.
            Float targetValue = getTargetValue();
            View target = targetGroup.getTarget();
            List<String> properties = targetGroup.getProperties();
            if (target == null || properties == null || properties.isEmpty() ||
                    targetValue == null) {
                continue;
            }
            // convert properties
            List<DXAnimationProperty<Float>> dxAnimationProperties = new ArrayList<>();
            // Names with no float DXAnimationProperty are dropped. A target whose names all fail
            // is skipped, and a target with two names where one is unknown gets a group with a
            // single spring.
            for (String property : targetGroup.getProperties()) {
                DXAnimationProperty<Float> floatProperty = DXAnimationProperty.get(property, Float.class);
                if (floatProperty == null) {
                    continue;
                }
                dxAnimationProperties.add(floatProperty);
            }
            if (dxAnimationProperties.isEmpty()) {
                continue;
            }
            // get spec
            DXSpringSpec spec = (DXSpringSpec) getAnimationSpec();
            // create animations
            SpringAnimationGroup animationGroup = new SpringAnimationGroup(
                    target,
                    spec.dampingRatio,
                    spec.stiffness,
                    targetValue,
                    dxAnimationProperties,
                    mTargetValueTransformer,
                    (mOnAnimationListener == null) ? null : new SpringAnimationListener()
            );
            // The wrapper listener passed above is created only when an outer listener exists at
            // start time, so a listener attached later gets no group callbacks for this run.
            springAnimationGroups.add(animationGroup);
        }

        // All groups are built before any is started. When no target qualifies, nothing runs and
        // mSpringAnimationGroups stays null, as cancel() left it.
        if (springAnimationGroups.isEmpty()) {
            return;
        }
        // start all animations
        for (SpringAnimationGroup springAnimationGroup : springAnimationGroups) {
            // Each group fires its start callback before its springs begin, so the reported values
            // are the pre-animation ones.
            springAnimationGroup.start();
        }


        // record animation
        mSpringAnimationGroups = springAnimationGroups;
    }

    /**
     * 一个目标View上所有属性的弹簧动画
     */
    public static class SpringAnimationGroup implements DynamicAnimation.OnAnimationEndListener {

        /**
         * The resolved properties, kept so that getAnimatedValue can read each one back from the
         * view when the group starts or ends.
         */
        @NonNull
        final List<DXAnimationProperty<Float>> properties;
        /**
         * getTarget() returns null once the view has been collected, and the listener then skips
         * its callback.
         */
        private final WeakReference<View> mTargetRef; // 动画目标View
        /**
         * One spring per property, in the given order. It is set to null by cancel(), which makes
         * start() and onAnimationEnd do nothing afterwards.
         */
        private List<SpringAnimation> mSpringAnimations; //每个属性的弹簧动画对象
        private final DXSpringAnimation.OnAnimationListener mOnAnimationListener; // 动画回调

        public SpringAnimationGroup(@NonNull View target,
                                    float dampingRatio,
                                    float stiffness,
                                    float targetValue,
                                    @NonNull List<DXAnimationProperty<Float>> properties,
                                    @Nullable IDXAnimation.TargetValueTransformer<Float> targetValueTransformer,
                                    @Nullable OnAnimationListener listener) {
            this.properties = properties;
            mTargetRef = new WeakReference<>(target);
            mOnAnimationListener = listener;
            mSpringAnimations = new ArrayList<>();
            for (DXAnimationProperty<Float> property : properties) {
                // Each property gets its own final position: the shared target value, or whatever
                // the transformer returns for that property name and view. The other properties
                // keep the untransformed value.
                float finalPosition = targetValue;
                if (targetValueTransformer != null) {
                    finalPosition = targetValueTransformer.transformPropertyTargetValue(property.getName(), target, Float.valueOf(targetValue));
                }
                // create spring animation from SpringAnimation library
                SpringAnimation springAnimation = new SpringAnimation(target, property.dynamicAnimationProperty);

                // Damping ratio and stiffness go straight into SpringForce, which throws
                // IllegalArgumentException for a negative damping ratio or a stiffness that is not
                // positive.
                SpringForce springForce = new SpringForce();
                springForce.setDampingRatio(dampingRatio);
                springForce.setStiffness(stiffness);
                springForce.setFinalPosition(finalPosition);
                springAnimation.setSpring(springForce);
                // add a listener to this animation
                springAnimation.addEndListener(this);

                // The group registers itself as the end listener of every spring, which is how
                // onAnimationEnd counts finished springs.
                mSpringAnimations.add(springAnimation);
            }
        }

        public View getTarget() {
            return mTargetRef.get();
        }

        /**
         * After this the list is null, so the group cannot be started again and later end events
         * are ignored.
         */
        public void cancel() {
            if (mSpringAnimations != null && !mSpringAnimations.isEmpty()) {
                for (SpringAnimation springAnimation : mSpringAnimations) {
                    springAnimation.cancel();
                }
            }
            mSpringAnimations = null;
        }

        /**
         * Nothing happens when the group has no springs or was cancelled, and in that case no
         * start callback fires.
         */
        public void start() {
            if (mSpringAnimations != null && !mSpringAnimations.isEmpty()) {
                if (mOnAnimationListener != null) {
                    mOnAnimationListener.onAnimationStart(this);
                }
                for (SpringAnimation springAnimation : mSpringAnimations) {
                    springAnimation.start();
                }
            }
        }

        @Override
        public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
            // End events after cancel(), or from animations other than springs, are ignored.
            if (mSpringAnimations == null || !(animation instanceof SpringAnimation)) {
                return;
            }

            // Only springs that end without being cancelled leave the list, and the group reports
            // its end once the list is empty. For example, with two springs the first end leaves
            // one in the list; the second end empties it and reports end with canceled false.
            if (!canceled) {
                mSpringAnimations.remove(animation);
            }
            if (mSpringAnimations.isEmpty() && mOnAnimationListener != null) {
                mOnAnimationListener.onAnimationEnd(this, canceled);
            }
        }

    }


    /**
     * 动画组回调接口，组内所有属性的动画都结束后才回调结束
     */
    public interface OnAnimationListener {
        void onAnimationStart(@NonNull SpringAnimationGroup springAnimationGroup);

        /**
         * cancel carries the canceled flag of the spring whose end emptied the group.
         */
        void onAnimationEnd(@NonNull SpringAnimationGroup springAnimationGroup, boolean cancel);
    }

    /**
     * 默认动画组回调，转发给外部监听
     */
    public class SpringAnimationListener implements OnAnimationListener {

        @Override
        public void onAnimationStart(@NonNull SpringAnimationGroup springAnimationGroup) {
            // The outer listener is checked again at callback time. No callback is made when no
            // value can be built.
            if (mOnAnimationListener != null) {
                DXAnimatedValue<Float> animatedValue = getAnimatedValue(springAnimationGroup);
                if (animatedValue == null) {
                    return;
                }
                mOnAnimationListener.onSingleTargetAnimationStart(animatedValue);
            }
        }

        @Override
        public void onAnimationEnd(@NonNull SpringAnimationGroup finishedSpringAnimationGroup, boolean cancel) {
            if (mOnAnimationListener != null) {
                DXAnimatedValue<Float> animatedValue = getAnimatedValue(finishedSpringAnimationGroup);
                if (animatedValue == null) {
                    return;
                }
                mOnAnimationListener.onSingleTargetAnimationEnd(animatedValue, cancel);
            }
        }

        ///负责生成回调值
        @Nullable
        public DXAnimatedValue<Float> getAnimatedValue(@NonNull SpringAnimationGroup finishedSpringAnimationGroup) {
            // Returns null when the view is gone or the group has no properties. Otherwise it
            // pairs each property name with the value read from the view right now: before the
            // springs move at start, and the settled value at end.
            View target = finishedSpringAnimationGroup.getTarget();
            if (target == null || finishedSpringAnimationGroup.properties.isEmpty()) {
                return null;
            }
            List<Pair<String, Float>> pairs = new ArrayList<>();
            for (DXAnimationProperty<Float> property : finishedSpringAnimationGroup.properties) {
                float propertyValue = property.dynamicAnimationProperty.getValue(target);
                pairs.add(new Pair<>(property.getName(), propertyValue));
            }
            return new DXAnimatedValue<>(target, pairs);
        }
    }

}
