/*
 * Interface a pop-up queries to learn which axes its content can still scroll along.
 */
package com.taobao.android.abilitykit.ability.pop

public interface IGestureState {
    // 是否可以水平滚动
    public fun canScrollHorizontally(): Boolean;

    // 是否可以垂直滚动
    public fun canScrollVertically(): Boolean;
}
