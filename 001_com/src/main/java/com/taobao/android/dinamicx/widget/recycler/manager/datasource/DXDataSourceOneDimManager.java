/*
 * Expands a one-dimensional data list into recycler widget nodes by matching each entry against
 * section templates, where one matched section can produce several child template copies. Each
 * copy gets a running copy index, its data is appended to copiedDataSource, and putIndex records
 * the link between data index and copy index in both directions. generateWidgetNodeByData takes
 * the next copy index from the size of copiedDataSource, and it appends one entry for each
 * placeholder, so numbering carries over between calls on the same instance. Entries that match
 * nothing become gone empty layouts.
 */
package com.taobao.android.dinamicx.widget.recycler.manager.datasource;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.analysis.v3.FalcoSpan;
import com.taobao.android.dinamicx.DXRecyclerEmptyLayout;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.expr_v2.DXExprVar;
import com.taobao.android.dinamicx.widget.DXAbsContainerBaseLayout;
import com.taobao.android.dinamicx.widget.DXSectionLayout;
import com.taobao.android.dinamicx.widget.DXTemplateWidgetNode;
import com.taobao.android.dinamicx.widget.DXWidgetNode;
import com.taobao.android.dinamicx.widget.recycler.manager.DXRecyclerTemplateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一维数据源处理
 */
public class DXDataSourceOneDimManager extends DXDataSourceBaseManager {

    /**
     * Gets one entry per copied child, plus one per placeholder added by generateWidgetNodeByData;
     * its size supplies the next copy index there.
     */
    List copiedDataSource = new JSONArray();
    /**
     * Assigned on every generateWidgetNodeByData call, even when the list passed in is null or
     * empty.
     */
    List<Object> originDataSource;
    //采用两个HashMap，来做双向索引
    //第一种索引： 某个位置的Index属于Section/Copy的Id
    Map<Integer, Integer> cellIdToSectionId = new HashMap<>();
    //第二种索引： 通过某个Section或者DataIndex定位
    Map<Integer, List<Integer>> sectionIdToCellId = new HashMap<>();

    public DXDataSourceOneDimManager() {
        this(null);
    }

    public DXDataSourceOneDimManager(DXDataSourceLruManager DXRecycleCacheManager) {
        super(DXRecycleCacheManager);
    }

    /**
     * 不copy model，而直接copy子Item(group层)
     *
     * @param copyIndex 传进来的CopyIndex，在Section范围内要连续
     */
    public List<DXTemplateWidgetNode> deepCopyChildForSection(DXAbsContainerBaseLayout recyclerLayout, DXWidgetNode groupTemplate, Object data, List<Object> originDataSource, int datasourceIndex, int copyIndex, FalcoSpan parentSpan) {
        // A template that is not a DXSectionLayout returns null, so callers move on to the next
        // group template.
        if (groupTemplate instanceof DXSectionLayout) {
            DXRuntimeContext itemRuntimeContext = groupTemplate.getDXRuntimeContext().cloneWithWidgetNode(groupTemplate);

            itemRuntimeContext.setSubData(data);
            itemRuntimeContext.setSubdataIndex(datasourceIndex);

            // The expression environment exposes i as the data index, and dataSource as an array
            // for a JSONArray, or as a Java object for other non-null lists only when the context
            // has a data proxy.
            Map<String, DXExprVar> env = new HashMap<>();
            itemRuntimeContext.setEnv(env);
            env.put("i", DXExprVar.ofInt(datasourceIndex));

            if (originDataSource instanceof JSONArray) {
                env.put("dataSource", DXExprVar.ofArray((JSONArray) originDataSource));
            } else if (itemRuntimeContext.getDataProxy() != null && originDataSource instanceof Object) {
                env.put("dataSource", DXExprVar.ofJavaObject(originDataSource));
            }

            if (DXRecyclerTemplateUtil.getIfValue(groupTemplate, itemRuntimeContext)) {

                //再把子数据源深拷贝出来，重新构建树

                if (groupTemplate.getChildrenCount() <= 0) {
                    // A matched section with no children also returns null, which lets the caller
                    // keep searching.
                    return null;
                }

                List<DXTemplateWidgetNode> groupTemplateChildList = new ArrayList<>();

                for (DXWidgetNode child : groupTemplate.getChildren()) {
                    // Example: data index 4, copyIndex 10, children [T1, T2] that both copy:
                    // copies get indices 10 and 11, both map to 4, and copiedDataSource gains two
                    // entries.
                    if (child instanceof DXTemplateWidgetNode) {
                        // The copy index, not the data index, is passed as the position of the
                        // copied child.
                        DXTemplateWidgetNode item = deepCopyChildForTemplate(recyclerLayout, child, data, originDataSource, copyIndex, parentSpan, true);

                        if (item != null) {
                            copiedDataSource.add(data);
                            putIndex(datasourceIndex, copyIndex);
                            copyIndex++;
                            groupTemplateChildList.add(item);
                        }
                    }
                }
                // Can be empty when every child template returned null; no index is then recorded.
                return groupTemplateChildList;
            }
        }
        return null;
    }

    /**
     * A copy index is added at most once to the list for its data index, while the reverse map
     * keeps only the last data index written for each copy index.
     */
    private void putIndex(int datasourceIndex, int copyIndex) {

        List<Integer> copyIds = sectionIdToCellId.get(datasourceIndex);
        if (copyIds == null) {
            copyIds = new ArrayList<>();
            sectionIdToCellId.put(datasourceIndex, copyIds);
        }
        if (copyIds.indexOf(copyIndex) == -1) {
            copyIds.add(copyIndex);
        }

        cellIdToSectionId.put(copyIndex, datasourceIndex);
    }


    @Override
    public List<DXWidgetNode> generateSectionItemWithData(DXAbsContainerBaseLayout recyclerLayout, @NonNull JSONObject data, List<Object> originDataSource, List<DXWidgetNode> groupWidgetNodes, int datasourceIndex, int copyIndex, FalcoSpan span) {

        List<DXTemplateWidgetNode> copiedItems = null;

        // groupWidgetNodes must not be null, as its size is read directly.
        for (int i = 0; i < groupWidgetNodes.size(); i++) {
            copiedItems = deepCopyChildForSection(recyclerLayout, groupWidgetNodes.get(i), data, originDataSource, datasourceIndex, copyIndex, span);
            // Unlike generateWidgetNodeByData, an empty result does not end the search; the next
            // group template is tried.
            if (copiedItems != null && copiedItems.size() > 0) {
                List<DXWidgetNode>copiedResult = new ArrayList<>();
                copiedResult.addAll(copiedItems);
                return copiedResult;
            }
        }

        // Only a null result from the last template, or an empty template list, leads to the gone
        // placeholder; an empty list from the last template makes the method return null, and
        // nothing is appended to copiedDataSource here.
        if (copiedItems == null) {
            DXWidgetNode emptyNode = new DXRecyclerEmptyLayout();
            emptyNode.setDXRuntimeContext(recyclerLayout.getDXRuntimeContext().cloneWithWidgetNode(emptyNode));
            // 2 = gone
            emptyNode.setVisibility(2);
            List<DXWidgetNode> groupWidgetNodesTemplate = new ArrayList<>();
            groupWidgetNodesTemplate.add(emptyNode);
            return groupWidgetNodesTemplate;
        }

        return null;
    }

    @Override
    public ArrayList<DXWidgetNode> generateWidgetNodeByData(DXAbsContainerBaseLayout recyclerLayout, List<Object> originDataSourceList, List<DXWidgetNode> groupWidgetNodes, int startIndex, int endIndex, FalcoSpan span) {
        //数据源转换成 DXWidgetNode 列表
        ArrayList<DXWidgetNode> dxWidgetNodeList = new ArrayList<>();
        originDataSource = originDataSourceList;
        if (groupWidgetNodes != null && !groupWidgetNodes.isEmpty() && originDataSourceList != null && !originDataSourceList.isEmpty()) {

            for (int datasourceIndex = startIndex; datasourceIndex < endIndex; datasourceIndex++) {
                List<DXTemplateWidgetNode> dxWidgetNodes = null;
                Object obj = originDataSourceList.get(datasourceIndex);
                // Continuing from the current size keeps copy indices aligned with positions in
                // copiedDataSource across calls.
                int copyIndex = copiedDataSource.size();

                for (int j = 0; j < groupWidgetNodes.size(); j++) {
                    dxWidgetNodes = deepCopyChildForSection(recyclerLayout, groupWidgetNodes.get(j), obj, originDataSourceList, datasourceIndex, copyIndex, span);
                    // The first non-null result ends the search even if it is empty; that empty
                    // list is then handled as no match below.
                    if (dxWidgetNodes != null) {
                        break;
                    }
                }

                if (null == dxWidgetNodes || dxWidgetNodes.size() == 0) {
                    DXWidgetNode emptyNode = new DXRecyclerEmptyLayout();

                    emptyNode.setDXRuntimeContext(recyclerLayout.getDXRuntimeContext().cloneWithWidgetNode(emptyNode));
                    // 2 = gone
                    emptyNode.setVisibility(2);

                    dxWidgetNodeList.add(emptyNode);

                    // The whole list, not the entry, is appended so that copiedDataSource still
                    // grows by one per placeholder; no index mapping is recorded for it.
                    copiedDataSource.add(originDataSourceList);
                } else {
                    dxWidgetNodeList.addAll(dxWidgetNodes);
                }
            }
        }

        return dxWidgetNodeList;
    }

}
