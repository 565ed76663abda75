/*
 * Base for tree diffs that reconcile a newly built widget tree with the previous one, plus helpers
 * that detach views whose nodes have no counterpart. Subclasses implement diff and call
 * removeFromSuperView for a single unmatched node, or removeAllChildView when a whole child list
 * disappears. Both recycle detached views into the engine's view diff cache only when the engine
 * context supports view reuse. Both return quietly on null references and on views already gone.
 */
package com.taobao.android.dinamicx.render.diff;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.DXViewDiffCacheManager;
import com.taobao.android.dinamicx.widget.DXWidgetNode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class DXAbsDiff {
    public DXAbsDiff() {
    }

    public abstract void diff(DXWidgetNode newTree, DXWidgetNode oldTree, DXRuntimeContext dxRuntimeContext);

    /**
     * The parent is cast to ViewGroup before removal, and recycling happens only after the view is
     * detached.
     */
    public void removeFromSuperView(DXRuntimeContext dxRuntimeContext, WeakReference<View> subViewRef) {
        if (subViewRef == null) {
            return;
        }
        View view = subViewRef.get();
        if (view == null) {
            return;
        }
        if (view.getParent() == null) {
            return;
        }
        ViewParent viewParent = view.getParent();
        ((ViewGroup) viewParent).removeView(view);

        // 在开启复用机制时需要回收
        if (dxRuntimeContext!=null && dxRuntimeContext.getEngineContext() != null && dxRuntimeContext.getEngineContext().isSupportViewReuse()) {
            DXViewDiffCacheManager cacheManager = dxRuntimeContext.getEngineContext().getEngine().getViewDiffCacheManager();
            cacheManager.recyclerView(dxRuntimeContext, view);
        }
    }

    public void removeAllChildView(WeakReference<View> parentRef, DXRuntimeContext dxRuntimeContext) {
        if (parentRef == null) {
            return;
        }

        if (dxRuntimeContext!=null && dxRuntimeContext.getEngineContext() != null && dxRuntimeContext.getEngineContext().isSupportViewReuse()) {
            DXViewDiffCacheManager cacheManager = dxRuntimeContext.getEngineContext().getEngine().getViewDiffCacheManager();
            View parent = parentRef.get();
            if (parent instanceof ViewGroup) {
                // Children are copied before removeAllViews empties the group, so they can still
                // be handed to the recycler afterwards, once detached.
                List<View> views = new ArrayList<>(((ViewGroup) parent).getChildCount());
                for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
                    views.add(((ViewGroup) parent).getChildAt(i));
                }
                ((ViewGroup) parent).removeAllViews();
                for (int i = 0; i < views.size(); i++) {
                    cacheManager.recyclerView(dxRuntimeContext, views.get(i));
                }
            }
        } else {
            // Without reuse the children are simply dropped.
            View parent = parentRef.get();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeAllViews();
            }
        }
    }
}
