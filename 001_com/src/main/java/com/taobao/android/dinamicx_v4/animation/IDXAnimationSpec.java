/*
 * Animation parameters that build a new IDXAnimation of the same value type.
 */
package com.taobao.android.dinamicx_v4.animation;

import androidx.annotation.NonNull;

public interface IDXAnimationSpec<T> {


    @NonNull
    IDXAnimation<T> createAnimation();

}
