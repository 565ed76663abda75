/*
 * Points an animation at one widget node and the property names it drives, and resolves the node's
 * native View only when asked.
 */
package com.taobao.android.dinamicx_v4.animation;

import android.view.View;

import androidx.annotation.Nullable;

import com.taobao.android.dinamicx.widget.DXWidgetNode;

import java.lang.ref.WeakReference;
import java.util.List;

public class DXAnimationTarget {

    /**
     * Held weakly so a target never keeps its node alive.
     */
    private final WeakReference<DXWidgetNode> mTarget;
    private final List<String> mProperties;

    public DXAnimationTarget(WeakReference<DXWidgetNode> target, List<String> properties) {
        this.mTarget = target;
        this.mProperties = properties;
    }

    @Nullable
    public List<String> getProperties() {
        return mProperties;
    }

    @Nullable
    public View getTarget() {
        // Returns null once the node is collected or has no runtime context, so callers must
        // handle a missing view.
        DXWidgetNode node = mTarget.get();
        if (node != null && node.getDXRuntimeContext() != null) {
            return node.getDXRuntimeContext().getNativeView();
        }
        return null;
    }

}
