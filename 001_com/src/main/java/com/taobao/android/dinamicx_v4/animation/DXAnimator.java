/*
 * Drives one relevance animation for a widget tree. Callers bind a root node and state with
 * upgrade, then request changes with markNeedRestart, which moves to the main thread and schedules
 * run on the next Choreographer frame. run evaluates the target-value and spec expressions against
 * the root, creates the IDXAnimation lazily, and restart points it at the nodes the state protocol
 * lists and starts it. The animator also listens to the animation, toggling each node's animation
 * flag and writing the target value back into the state when a target finishes without being
 * cancelled. mChangeFlag marks pending work, and while it is set, later requests are ignored.
 */
package com.taobao.android.dinamicx_v4.animation;

import android.os.Build;
import android.os.Looper;
import android.view.Choreographer;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.taobao.android.dinamicx.thread.DXRunnableManager;
import com.taobao.android.dinamicx.widget.DXWidgetNode;
import com.taobao.android.dinamicx_v4.animation.util.DXAnimationSpecFactory;
import com.taobao.android.dinamicx_v4.animation.util.DXAnimationUtil;
import com.taobao.android.dinamicx_v4.responsive.impl.PropertyInfo;
import com.taobao.android.dxv4common.constant.DXRelevanceAnimationType;
import com.taobao.android.dxv4common.model.responsive.IDXStateProtocol;
import com.taobao.android.dxv4common.util.DXNodeParserUtil;
import com.taobao.android.dxv4common.v4protocol.IDXExpressionEngine;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DXAnimator implements Runnable,
        IDXAnimation.OnAnimationListener, IDXAnimation.TargetValueTransformer {

    /**
     * 动画类型对应的本次动画目标值和动画参数的schema表达式的索引
     */
    private final int mTargetValueExprIndex;
    /**
     * A negative index means there is no spec expression, and run asks the factory for a spec
     * built from a null map.
     */
    private final int mAnimationSpecExprIndex;

    /**
     * Float.class when the constructor flag is 0 or 1, Object.class otherwise; only the Float case
     * converts the evaluated target value to a float, and the spec factory also receives this
     * type.
     */
    @NonNull
    private final Class<?> mAnimatorType;

    /**
     * 小于0表示当前没有待执行的变化
     */
    @DXRelevanceAnimationType
    private byte mChangeFlag = -1;

    private IDXAnimation mAnimation;

    /**
     * 动画挂载的根节点
     */
    private WeakReference<DXWidgetNode> mRoot;

    /**
     * 动画状态协议
     */
    private IDXStateProtocol mAnimationState;

    /**
     * The flag here only selects mAnimatorType; it is not stored as the pending change, which
     * stays -1 until markNeedRestart.
     */
    public DXAnimator(@DXRelevanceAnimationType byte changeFlag,
                      int targetValueExprIndex,
                      int animationSpecExprIndex) {
        this.mTargetValueExprIndex = targetValueExprIndex;
        this.mAnimationSpecExprIndex = animationSpecExprIndex;

        switch (changeFlag) {
            case 0:
            case 1:
                mAnimatorType = Float.class;
                break;

            default:
                mAnimatorType = Object.class;
        }
    }

    /**
     * 更新根节点和动画状态
     */
    public void upgrade(@NonNull DXWidgetNode root, @NonNull IDXStateProtocol animationState) {
        // Weak, so the animator does not keep the tree alive; run drops its pending change if the
        // root has been collected.
        mRoot = new WeakReference<>(root);
        mAnimationState = animationState;
    }

    /**
     * 标记需要重新执行动画，在下一帧处理
     */
    public void markNeedRestart(@DXRelevanceAnimationType byte changeFlag) {
        // A change is already pending, so this request is dropped rather than merged: a pending 1
        // followed by a request for 2 leaves 1.
        if (mChangeFlag >= 0) {
            return;
        }

        // mChangeFlag and the Choreographer are touched only on the main thread; other threads
        // re-enter this method there, ahead of already queued messages.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            final byte flag = changeFlag;
            DXRunnableManager.runOnUIThreadAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    markNeedRestart(flag);
                }
            });
            return;
        }

        // With no animation yet, both a target value and a spec are needed to create one, so the
        // request is widened to 0, which evaluates both.
        mChangeFlag = mAnimation == null ? (byte) 0 : changeFlag;

        if (mChoreographer == null) {
            mChoreographer = Choreographer.getInstance();
        }

        if (mFrameCallback == null) {
            mFrameCallback = new FrameCallback();
        }

        // The FrameCallback is created once and reused, and it calls run on the next frame.
        mChoreographer.postFrameCallback(mFrameCallback);
    }

    public DXWidgetNode getRoot() {
        return mRoot == null ? null : mRoot.get();
    }

    @Nullable
    public List<DXAnimationTarget> createAnimationTargets() {
        if (mAnimationState == null)
            return null;

        // Each PropertyInfo names a node and the properties on it that this animation drives.
        List<PropertyInfo> propertyList = mAnimationState.propertyList();
        if (propertyList == null || propertyList.isEmpty()) {
            return null;
        }

        List<DXAnimationTarget> result = new ArrayList<>();
        for (PropertyInfo propertyInfo : propertyList) {
            WeakReference<DXWidgetNode> nodeRef = propertyInfo.getNode();
            Collection<String> propertyNames = propertyInfo.getPropertyNames();

            // Entries whose node reference or property names are missing are skipped, so the
            // result can be empty even when the state lists properties.
            if (nodeRef == null || propertyNames == null || propertyNames.isEmpty()) {
                continue;
            }

            // The names are copied into a list owned by the target; the node stays weakly
            // referenced.
            DXAnimationTarget target = new DXAnimationTarget(
                    nodeRef,
                    new ArrayList<>(propertyNames));
            result.add(target);
        }

        return result;
    }

    public IDXAnimation createAnimation(@NonNull IDXAnimationSpec spec) {
        // Each spec yields a new animation, and this animator registers as both its listener and
        // its value transformer.
        IDXAnimation animation = spec.createAnimation();
        animation.setOnAnimationListener(this);
        animation.setTargetValueTransformer(this);

        return animation;
    }

    public void restart(@Nullable Object targetValue, @Nullable IDXAnimationSpec spec) {
        boolean needUpdateTargetValue = false;
        // Compared with equals against the current animation, so evaluating the same value again
        // does not restart anything unless the spec also changed.
        if (targetValue != null && !targetValue.equals(mAnimation.getTargetValue())) {
            needUpdateTargetValue = true;
        }

        // A spec that differs from the current one replaces the whole animation, because an
        // animation's spec is fixed at construction.
        if (spec != null && !spec.equals(mAnimation.getAnimationSpec())) {
            mAnimation = createAnimation(spec);

        } else if (!needUpdateTargetValue) {
            // Neither value nor spec changed, so there is nothing to restart.
            return;
        }

        // Targets are rebuilt from the state on every restart, so nodes added or removed since the
        // last run are picked up; with no targets the animation is not started.
        List<DXAnimationTarget> target = createAnimationTargets();
        if (target == null || target.isEmpty()) {
            return;
        }

        // A null targetValue, as on a spec-only change, keeps whatever target value the animation
        // already holds.
        if (targetValue != null) {
            mAnimation.setTargetValue(targetValue);
        }
        mAnimation.setTargets(target);

        mAnimation.start();
    }

    @Override
    public void run() {
        // No change is pending, so a frame callback or a direct call does nothing.
        if (mChangeFlag < 0) {
            return;
        }

        // 1. 判空
        DXWidgetNode root = getRoot();
        if (root == null) {
            mChangeFlag = -1;
            return;
        }

        // 2. 执行targetValue
        Object targetValue = null;
        // Flags 0 and 1 evaluate the target value; flag 2 leaves it null.
        if (mChangeFlag == 1 || mChangeFlag == 0) {
            IDXExpressionEngine.EngineResult result = DXNodeParserUtil.exeExprWithIndex(root, mTargetValueExprIndex);
            if (result == null || !result.success) {
                // Early returns clear mChangeFlag so later markNeedRestart requests are accepted.
                mChangeFlag = -1;
                return;
            }

            // Float animators convert the expression result to a float; others keep its raw value.
            if (mAnimatorType == Float.class) {
                targetValue = result.result.convertToFloat();

            } else {
                targetValue = result.result.getValue();
            }
        }

        // 3. 执行animationSpec
        IDXAnimationSpec spec = null;
        // Flags 0 and 2 rebuild the spec; flag 1 leaves it null so restart keeps the current
        // animation.
        if (mChangeFlag == 2 || mChangeFlag == 0) {
            if (mAnimationSpecExprIndex < 0) {
                spec = DXAnimationSpecFactory.create(null, mAnimatorType);

            } else {
                IDXExpressionEngine.EngineResult result = DXNodeParserUtil.exeExprWithIndex(root, mAnimationSpecExprIndex);
                // The spec expression must succeed and yield a map; anything else abandons the
                // change.
                if (result == null || !result.success || !result.result.isMap()) {
                    mChangeFlag = -1;
                    return;
                }

                spec = DXAnimationSpecFactory.create(result.result.getMap(), mAnimatorType);
            }
        }

        // The first animation can be created only once both a target value and a spec are known,
        // which markNeedRestart ensures by forcing flag 0 while mAnimation is null.
        if (mAnimation == null) {
            if (targetValue == null || spec == null) {
                mChangeFlag = -1;
                return;
            }

            mAnimation = createAnimation(spec);
        }

        // For example, flag 1 with a new value 0.5: spec stays null, restart keeps the current
        // animation, sets 0.5 on freshly built targets and starts it; clearing the flag afterwards
        // lets the next request schedule another frame.
        restart(targetValue, spec);
        mChangeFlag = -1;
    }

    /**
     * Both are created on the main thread by markNeedRestart when first needed.
     */
    private Choreographer mChoreographer;
    private FrameCallback mFrameCallback;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public class FrameCallback implements Choreographer.FrameCallback {

        @Override
        public void doFrame(long frameTimeNanos) {
            DXAnimator.this.run();
        }

    }

    // region OnAnimationListener
    @Override
    public void onSingleTargetAnimationStart(@NonNull DXAnimatedValue animationKey) {
        // 标记WidgetNode当前只有一次动画变化的消息
        DXAnimationUtil.changeWidgetNodeAnimationFlag(animationKey, false);
    }

    @Override
    public void onSingleTargetAnimationEnd(@NonNull DXAnimatedValue animationKey, boolean isCanceled) {
        // A cancelled target leaves the node flag and the state untouched.
        if (isCanceled) {
            return;
        }

        // 标记WidgetNode当前能够接受动画变化的消息
        DXAnimationUtil.changeWidgetNodeAnimationFlag(animationKey, true);

        // Runs once per finished target, setting the state to the value that was animated to.
        if (mAnimationState != null && mAnimation != null) {
            mAnimationState.setState(mAnimation.getTargetValue());
        }
    }
    // endregion

    // region TargetValueTransformer
    @NonNull
    @Override
    public Object transformPropertyTargetValue(@NonNull String property, @NonNull View target, @NonNull Object targetValue) {
        // Per-property conversion is delegated to DXAnimationUtil together with the target view.
        return DXAnimationUtil.transformPropertyTargetValue(property, target, targetValue);
    }
    // endregion
}
