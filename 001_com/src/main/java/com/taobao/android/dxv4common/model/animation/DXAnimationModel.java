/*
 * Describes one animation bound to a variable by a type code and three integer indexes fixed at
 * construction, plus a mutable animator slot. deepClone builds a new model with the same fixed
 * values and the same animator reference, so clones drive one animator until setAnimator gives a
 * clone its own.
 */
package com.taobao.android.dxv4common.model.animation;

import com.taobao.android.dinamicx_v4.animation.DXAnimator;

public class DXAnimationModel {
    /**
     * 克隆时共享同一个animator
     */
    DXAnimator animator;

    /**
     * 动画类型
     */
    final byte animationType;
    /**
     * 与其关联的变量的名称
     */
    final String relevanceVariableName;

    final int targetValueExprIndex;

    final int animationSpecExprIndex;

    final int finishCallBackIndex;

    public DXAnimationModel(byte animationType, String relevanceVariableName, int targetValueExprIndex,
                            int animationSpecExprIndex, int finishCallBackIndex) {
        this.animationType = animationType;
        this.relevanceVariableName = relevanceVariableName;
        this.targetValueExprIndex = targetValueExprIndex;
        this.animationSpecExprIndex = animationSpecExprIndex;
        this.finishCallBackIndex = finishCallBackIndex;
    }

    public DXAnimationModel deepClone() {
        DXAnimationModel animationModel = new DXAnimationModel(animationType, relevanceVariableName, targetValueExprIndex, animationSpecExprIndex, finishCallBackIndex);
        animationModel.animator = this.animator;
        return animationModel;
    }

    public byte getAnimationType() {
        return animationType;
    }

    public String getRelevanceVariableName() {
        return relevanceVariableName;
    }

    public int getTargetValueExprIndex() {
        return targetValueExprIndex;
    }

    public int getAnimationSpecExprIndex() {
        return animationSpecExprIndex;
    }

    public int getFinishCallBackIndex() {
        return finishCallBackIndex;
    }

    /**
     * Replaces only this model's reference; other clones keep pointing at the previous animator.
     */
    public void setAnimator(DXAnimator animator) {
        this.animator = animator;
    }

    public DXAnimator getAnimator() {
        return animator;
    }
}
