/*
 * Reconciles a new widget tree with the old one, pairing children by the auto id of the template
 * prototype they were built from, so several children cloned from one prototype can each be
 * matched. New positions are grouped per prototype id in order. Old children consume those
 * positions first come, first served, and unmatched or class-changed old children have their views
 * detached. Matched pairs inherit the old view reference and are either recursed into or notified
 * through onDiff.
 */
package com.taobao.android.dinamicx.render.diff;

import android.util.SparseArray;
import android.view.View;

import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.config.DXConfigCenter;
import com.taobao.android.dinamicx.widget.DXWidgetNode;
import com.taobao.android.dinamicx.widget.utils.DXUtils;

import java.util.ArrayList;
import java.util.List;

public class DXSimplePipelineDiff extends DXAbsDiff {

    @Override
    public void diff(DXWidgetNode newTree, DXWidgetNode oldTree, DXRuntimeContext newDxRuntimeContext) {
        //首先触发onDiff
        if (oldTree != null)oldTree.onDiff(newTree);
        final boolean fixViewReusePoolConfigNull = DXConfigCenter.isFixViewReusePoolConfigNull();
        //如果new和old相等，可能存在new和old都是null
        if (newTree == oldTree) {
            return;
        }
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
            return;
        }
        if (oldChildCount > 0 && newChildCount == 0) {
            //poll old
            removeAllChildView(oldTree.getWRView(), fixViewReusePoolConfigNull?newDxRuntimeContext: oldTree.getDXRuntimeContext());
            return;
        }
        // Keys are the source widget's auto id, or the child's own source auto id when it has no
        // source widget and the source-auto-id config is on; both share one key space. Children
        // with neither key are left out and can never be matched.
        SparseArray<List<Integer>> newTreePosMap = new SparseArray<>();
        for (int i = 0; i < newTree.getChildrenCount(); ++i) {
            //用模板原型节点Id作为关联，相同的来源使用Id有且仅使用了一次
            DXWidgetNode source = newTree.getChildAt(i).getSourceWidget();
            if (source != null) {
                int sourceId = source.getAutoId();
                List<Integer> indexList = newTreePosMap.get(sourceId);
                if (indexList == null) {
                    indexList = new ArrayList<>();
                    indexList.add(i);
                    newTreePosMap.put(sourceId, indexList);
                } else {
                    indexList.add(i);
                }
            } else if (DXConfigCenter.supportSourceAutoId()) {
                int sourceId = newTree.getChildAt(i).getSourceAutoId();
                List<Integer> indexList = newTreePosMap.get(sourceId);
                if (indexList == null) {
                    indexList = new ArrayList<>();
                    indexList.add(i);
                    newTreePosMap.put(sourceId, indexList);
                } else {
                    indexList.add(i);
                }
            }
        }
        int[] newTreeChildrenIndexMap = new int[newChildCount];
        for (int i = 0; i < newChildCount; ++i) {
            newTreeChildrenIndexMap[i] = -1;
        }
        // Each match removes the front index of its list, so duplicates pair in order. Example:
        // new sources [A,A,B] give A:[0,1], B:[2]; old sources [A,B,A,A] fill the index map with
        // [0,2,1], and the fourth old A finds an empty list and is removed.
        for (int i = 0; i < oldTree.getChildrenCount(); ++i) {
            DXWidgetNode child = oldTree.getChildAt(i);
            // An empty map means no new child can be matched, so both lookup branches are skipped
            // and every old child falls through to removal.
            if (child.getSourceWidget() != null && newTreePosMap.size() != 0) {
                List<Integer> indexList = newTreePosMap.get(child.getSourceWidget().getAutoId());
                if (indexList == null || indexList.isEmpty()) {
                    // remove from superview
                    removeFromSuperView(fixViewReusePoolConfigNull?newDxRuntimeContext: child.getDXRuntimeContext(), child.getWRView());
                } else {
                    int sourcePos = indexList.get(0);
                    newTreeChildrenIndexMap[sourcePos] = i;
                    indexList.remove(0);
                }
            } else if (DXConfigCenter.supportSourceAutoId() && child.getSourceAutoId() >= 0 && newTreePosMap.size() != 0) {
                List<Integer> indexList = newTreePosMap.get(child.getSourceAutoId());
                if (indexList == null || indexList.isEmpty()) {
                    // remove from superview
                    removeFromSuperView(fixViewReusePoolConfigNull?newDxRuntimeContext: child.getDXRuntimeContext(), child.getWRView());
                } else {
                    int sourcePos = indexList.get(0);
                    newTreeChildrenIndexMap[sourcePos] = i;
                    indexList.remove(0);
                }
            } else {
                //无法匹配来源时直接移除该视图
                removeFromSuperView(fixViewReusePoolConfigNull?newDxRuntimeContext: child.getDXRuntimeContext(), child.getWRView());
            }
        }
        for (int i = 0; i < newChildCount; ++i) {
            int index = newTreeChildrenIndexMap[i];
            DXWidgetNode child = newTree.getChildAt(i);
            if (index != -1) {
                DXWidgetNode oldChild = oldTree.getChildAt(index);
                // Only the same node class may inherit the old view; otherwise the old view is
                // detached and the new child gets none.
                if (child == null || oldChild.getClass() == child.getClass()) {
                    child.setWRView(oldChild.getWRView());
                    if (child.getWRView() != null && child.getWRView().get() != null) {
                        DXUtils.setTagWidgetNodeOnView((View) child.getWRView().get(), child);
                    }
                    // Leaf pairs skip recursion and receive onDiff directly, the same notification
                    // diff would send.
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
