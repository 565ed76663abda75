/*
 * Holds the shared state of an animation (targets, target value, listener and transformer), so
 * concrete subclasses supply only start and cancel. The spec is final and fixed at construction,
 * while targets and target value are settable fields that DXAnimator fills before calling start.
 */
package com.taobao.android.dinamicx_v4.animation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public abstract class DXBaseAnimation<T> implements IDXAnimation<T> {

    private @Nullable
    T mTargetValue;
    private @Nullable
    List<DXAnimationTarget> mTargets;

    /**
     * Because the spec cannot change, DXAnimator builds a new animation instead of updating this
     * one when the spec differs.
     */
    @NonNull
    private final IDXAnimationSpec<T> mAnimationSpec;

    /**
     * Subclasses read the listener and transformer directly; both are null until set.
     */
    @Nullable
    protected OnAnimationListener<T> mOnAnimationListener;
    @Nullable
    protected TargetValueTransformer<T> mTargetValueTransformer;

    public DXBaseAnimation(@NonNull IDXAnimationSpec<T> spec) {
        mAnimationSpec = spec;
    }

    @Override
    public void setTargets(@NonNull List<DXAnimationTarget> targets) {
        this.mTargets = targets;
    }

    @Override
    @Nullable
    public List<DXAnimationTarget> getTargets() {
        return mTargets;
    }

    @Override
    public void setTargetValue(@NonNull T targetValue) {
        this.mTargetValue = targetValue;
    }

    @Nullable
    @Override
    public T getTargetValue() {
        return mTargetValue;
    }

    @Override
    @NonNull
    public IDXAnimationSpec<T> getAnimationSpec() {
        return mAnimationSpec;
    }

    @Override
    public void setOnAnimationListener(@Nullable OnAnimationListener<T> listener) {
        this.mOnAnimationListener = listener;
    }

    @Override
    public void setTargetValueTransformer(@Nullable TargetValueTransformer<T> transformer) {
        this.mTargetValueTransformer = transformer;
    }
}
