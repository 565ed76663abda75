/*
 * Defines an animation that moves a list of DXAnimationTarget nodes toward one target value of
 * type T under a fixed IDXAnimationSpec. Callers set targets and target value, then call start;
 * cancel stops it.
 */
package com.taobao.android.dinamicx_v4.animation;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public interface IDXAnimation<T> {

    void setTargets(@NonNull List<DXAnimationTarget> targets);

    @Nullable
    List<DXAnimationTarget> getTargets();

    void setTargetValue(@NonNull T targetValue);

    @Nullable
    T getTargetValue();

    @NonNull
    IDXAnimationSpec<T> getAnimationSpec();

    void setOnAnimationListener(@Nullable OnAnimationListener<T> listener);

    void setTargetValueTransformer(@Nullable TargetValueTransformer<T> transformer);

    void start();

    void cancel();

    /**
     * Start and end are reported per target view, and the end callback says whether that target
     * was cancelled.
     */
    interface OnAnimationListener<T> {
        void onSingleTargetAnimationStart(@NonNull DXAnimatedValue<T> animationKey);

        void onSingleTargetAnimationEnd(@NonNull DXAnimatedValue<T> animationKey, boolean isCanceled);
    }

    /**
     * Lets the owner adapt the shared target value for one property on one view.
     */
    interface TargetValueTransformer<T> {
        @NonNull T transformPropertyTargetValue(@NonNull String property, @NonNull View target, @NonNull T targetValue);
    }
}
