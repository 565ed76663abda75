/*
 * Reconciles a new widget tree with the old one by matching children on their auto ids. Each
 * matched old child's view reference moves onto its new counterpart, and views whose nodes
 * vanished or changed class are detached. diff recurses into matched pairs that have children and
 * calls onDiff on leaf pairs, so every matched old node is notified before its subtree is walked.
 * New children with no match receive no view here.
 */
package com.taobao.android.dinamicx.render.diff;

import android.view.View;

import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.config.DXConfigCenter;
import com.taobao.android.dinamicx.widget.DXWidgetNode;
import com.taobao.android.dinamicx.widget.utils.DXUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DXPipelineDiff extends DXAbsDiff {
    @Override
    public void diff(DXWidgetNode newTree, DXWidgetNode oldTree, DXRuntimeContext newDxRuntimeContext) {
        //首先触发onDiff
        if (oldTree != null)oldTree.onDiff(newTree);
        final boolean fixViewReusePoolConfigNull = DXConfigCenter.isFixViewReusePoolConfigNull();
        //如果new和old相等，可能存在new和old都是null
        if (newTree == oldTree) {
            return;
        }

        // With no old tree there is no view to reuse or remove.
        if (oldTree == null) {
            return;
        }
        if (newTree == null) {
            removeFromSuperView(fixViewReusePoolConfigNull?newDxRuntimeContext: oldTree.getDXRuntimeContext(), oldTree.getWRView());
            return;
        }

        int oldChildCount = oldTree.getChildrenCount();
        int newChildCount = newTree.getChildrenCount();

        if (oldChildCount == 0 && newChildCount == 0) {
            return;
        }

        if (oldChildCount == 0 && newChildCount > 0) {
            //newTree 建构
            return;
        }

        if (oldChildCount > 0 && newChildCount == 0) {
            //poll old
            removeAllChildView(oldTree.getWRView(), fixViewReusePoolConfigNull?newDxRuntimeContext: oldTree.getDXRuntimeContext());
            return;
        }

        // Maps each new child's auto id to its position; if two new children share an id, the
        // later position wins.
        Map<Integer, Integer> newTreePosMap = new HashMap<>(newChildCount);

        for (int i = 0; i < newTree.getChildrenCount(); ++i) {
            DXWidgetNode newChildNode = newTree.getChildAt(i);
            newTreePosMap.put(newChildNode.getAutoId(), i);
        }

        // For each new position, this holds the index of the old child matched to it, or -1.
        // Example: old ids [5,7,9] and new ids [7,5] give [1,0], and old child 9's view is
        // removed.
        List<Integer> newTreeChildrenIndexMap = new ArrayList<>(newChildCount);

        for (int i = 0; i < newChildCount; ++i) {
            newTreeChildrenIndexMap.add(-1);
        }

        for (int i = 0; i < oldTree.getChildrenCount(); ++i) {
            DXWidgetNode child = oldTree.getChildAt(i);
            int autoId = child.getAutoId();

            if (!newTreePosMap.containsKey(autoId)) {
                // remove from superview
                removeFromSuperView(fixViewReusePoolConfigNull?newDxRuntimeContext: child.getDXRuntimeContext(), child.getWRView());
            } else {
                Integer newIndex = newTreePosMap.get(autoId);
                newTreeChildrenIndexMap.set(newIndex, i);
            }
        }

        for (int i = 0; i < newChildCount; ++i) {
            int index = newTreeChildrenIndexMap.get(i);
            DXWidgetNode child = newTree.getChildAt(i);
            if (index != -1) {
                DXWidgetNode oldChild = oldTree.getChildAt(index);
                // Reuse requires the exact same node class; a differently typed old child's view
                // is detached instead.
                if (child == null || oldChild.getClass() == child.getClass()) {
                    child.setWRView(oldChild.getWRView());
                    if (child.getWRView() != null && child.getWRView().get() != null) {
                        DXUtils.setTagWidgetNodeOnView((View) child.getWRView().get(), child);
                    }
                    // Recurse only when either side has children; diff itself calls
                    // oldChild.onDiff first, so leaves get the same notification directly.
                    if (child.getChildrenCount() > 0 || oldChild.getChildrenCount() > 0) {
                        diff(child, oldChild, newDxRuntimeContext);
                    } else {
                        oldChild.onDiff(child);
                    }
                } else {
                    //类型不同
                    removeFromSuperView(fixViewReusePoolConfigNull?newDxRuntimeContext: oldChild.getDXRuntimeContext(), oldChild.getWRView());
                }
            }
        }
    }

}
