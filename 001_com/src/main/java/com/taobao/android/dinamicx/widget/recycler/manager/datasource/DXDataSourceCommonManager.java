/*
 * Turns entries of a flat data list into widget nodes for a recycler layout. For each entry it
 * tries the item templates in order and keeps the first copy that deepCopyChildForTemplate returns
 * non-null. When no template yields a copy, a gone DXRecyclerEmptyLayout is used instead, so each
 * position still produces exactly one node. The header field, set through setHeader, decides
 * whether the first template is left out of that search. Header copies are built separately from
 * the first header node, with the header data bound as both sub data and data.
 */
package com.taobao.android.dinamicx.widget.recycler.manager.datasource;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.taobao.analysis.v3.FalcoContainerSpan;
import com.taobao.analysis.v3.FalcoSpan;
import com.taobao.android.dinamicx.DXRecyclerEmptyLayout;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.monitor.opentracer.DXOpenTracerUtil;
import com.taobao.android.dinamicx.widget.DXAbsContainerBaseLayout;
import com.taobao.android.dinamicx.widget.DXTemplateWidgetNode;
import com.taobao.android.dinamicx.widget.DXWidgetNode;
import com.taobao.android.dinamicx.widget.recycler.manager.DXRecyclerTemplateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 提供普通数据源对应的构建DXRecyclerLayout的方法
 */
public class DXDataSourceCommonManager extends DXDataSourceBaseManager {

    /**
     * Holds only 0 or 1 when written through setHeader; 1 makes every item search start at
     * template index 1 instead of 0.
     */
    private int header = 0;

    public DXDataSourceCommonManager() {
        super();
    }

    public DXDataSourceCommonManager(DXDataSourceLruManager DXRecycleCacheManager) {
        super(DXRecycleCacheManager);
    }

    /**
     * 普通数据源 算法：从头搜索（有header时跳过第一个模板）
     */
    @Override
    public DXWidgetNode generateItemWithData(DXAbsContainerBaseLayout recyclerLayout, @NonNull Object data, List<Object> originDataSource, List<DXWidgetNode> ItemTemplateNodes, int position, FalcoSpan span) {
        DXWidgetNode itemTemplate = null;

        if (ItemTemplateNodes != null && !ItemTemplateNodes.isEmpty()) {
            // Example: with header 1 and templates [A, B, C], A is never tried; B is copied first,
            // and C only if B returns null.
            if (header == 0) {
                for (int i = 0; i < ItemTemplateNodes.size(); i++) {
                    itemTemplate = deepCopyChildForTemplate(recyclerLayout, ItemTemplateNodes.get(i), data, originDataSource, position, span, false);
                    if (itemTemplate != null) {
                        break;
                    }
                }
            } else if (header == 1) {
                for (int i = 1; i < ItemTemplateNodes.size(); i++) {
                    itemTemplate = deepCopyChildForTemplate(recyclerLayout, ItemTemplateNodes.get(i), data, originDataSource, position, span, false);
                    if (itemTemplate != null) {
                        break;
                    }
                }
            }
        }

        // Reached when the template list is null or empty, or every tried template returned null,
        // so callers never receive null from this method.
        if (itemTemplate == null) {
            DXWidgetNode emptyNode = new DXRecyclerEmptyLayout();
            // The context here is cloned with the empty node itself as its node, as in
            // generateWidgetNodeByData.
            emptyNode.setDXRuntimeContext(recyclerLayout.getDXRuntimeContext().cloneWithWidgetNode(emptyNode));
            // 2 = gone
            emptyNode.setVisibility(2);

            itemTemplate = emptyNode;
        }

        return itemTemplate;
    }

    @Override
    public ArrayList<DXWidgetNode> generateWidgetNodeByData(DXAbsContainerBaseLayout recyclerLayout, List<Object> originDataSource, List<DXWidgetNode> dxWidgetNodes, int startIndex, int endIndex, FalcoSpan span) {
        //数据源转换成 DXWidgetNode 列表
        ArrayList<DXWidgetNode> dxWidgetNodeList = new ArrayList<>();
        if (dxWidgetNodes != null && !dxWidgetNodes.isEmpty() && originDataSource != null && !originDataSource.isEmpty()) {

            // endIndex is exclusive and both bounds must lie within originDataSource; for example
            // start 2 and end 5 builds three nodes.
            for (int i = startIndex; i < endIndex; i++) {
                DXWidgetNode dxWidgetNode = null;
                Object obj = originDataSource.get(i);

                // Applies the same header skip rule as generateItemWithData, but once for each
                // position in the range.
                int forClip = header == 0 ? 0 : 1;
                for (int j = forClip; j < dxWidgetNodes.size(); j++) {
                    dxWidgetNode = deepCopyChildForTemplate(recyclerLayout, dxWidgetNodes.get(j), obj, originDataSource, i, span, false);
                    if (dxWidgetNode != null) {
                        break;
                    }
                }
                if (dxWidgetNode == null) {
                    DXWidgetNode emptyNode = new DXRecyclerEmptyLayout();
                    emptyNode.setDXRuntimeContext(recyclerLayout.getDXRuntimeContext().cloneWithWidgetNode(emptyNode));
                    // 2 = gone
                    emptyNode.setVisibility(2);
                    // Adding a placeholder for unmatched entries keeps the output list exactly one
                    // node per data index in the range.
                    dxWidgetNodeList.add(emptyNode);
                } else {
                    dxWidgetNodeList.add(dxWidgetNode);
                }

            }
        }

        return dxWidgetNodeList;
    }


    /**
     * 生成HEADER TEMPLATE
     */
    public DXWidgetNode generateHeaderByData(DXAbsContainerBaseLayout recyclerLayout, JSONObject headerData, List<DXWidgetNode> headerNodes, FalcoSpan span, boolean reuse) {

        List<DXWidgetNode> dxWidgetNodeList = new ArrayList<>();
        if (headerNodes != null && !headerNodes.isEmpty() && headerData != null) {
            // Only the first header node is copied; a null header data or an empty node list
            // yields null.
            return deepCopyChildForHeader(recyclerLayout, headerNodes.get(0), headerData, span, reuse);
        }
        return null;
    }

    public DXTemplateWidgetNode deepCopyChildForHeader(DXAbsContainerBaseLayout recyclerLayout, DXWidgetNode item, JSONObject headerData, FalcoSpan parentSpan, boolean reuse) {
        if (item instanceof DXTemplateWidgetNode) {

            //性能优化开启时这里不注入上下文
            boolean prefetchEnable = DXOpenTracerUtil.optimizePerformance();

            //缓存Item的TracerContext
            Map contextMap = null;
            // When performance optimization is on, no tracing context is built, so the header copy
            // gets a null span.
            if (!prefetchEnable) {
                contextMap = DXOpenTracerUtil.injectContextToMap(parentSpan);
                // Falls back to the span of the template that holds the item's root node when the
                // parent span supplies no context.
                if (contextMap == null) {
                    DXWidgetNode itemRoot = item.queryRootWidgetNode();
                    if (itemRoot != null && itemRoot.getParentWidget() instanceof DXTemplateWidgetNode) {
                        contextMap = DXOpenTracerUtil.injectContextToMap(((DXTemplateWidgetNode) itemRoot.getParentWidget()).getSpan());
                    }
                }
            }

            DXRuntimeContext itemRuntimeContext = item.getDXRuntimeContext().cloneWithWidgetNode(item);

            FalcoContainerSpan span = null;
            if (!prefetchEnable && contextMap != null) {
                // A failure while building or tagging the span is caught, so tracing problems
                // never stop the header copy.
                try {
                    span = DXOpenTracerUtil.buildContainerOpenTrackSpan(contextMap, "DX", "renderTemplateTime");
                    DXOpenTracerUtil.setTracerTag(span, "deepCopyChildForHeader", ((DXTemplateWidgetNode) item).getName() + "_" + ((DXTemplateWidgetNode) item).getVersion());
                    itemRuntimeContext.setOpenTracerSpan(span);
                } catch (Throwable e) {
                    e.getStackTrace();
                }
            }
            // The header object is bound as both sub data and data, so expressions reading either
            // one see it.
            itemRuntimeContext.setSubData(headerData);


            itemRuntimeContext.setData(headerData);


            // Links the cloned context to the recycler's own runtime context before the
            // if-condition is evaluated and the copy is made.
            itemRuntimeContext.bindBase(recyclerLayout.getDXRuntimeContext());

            // A reused header skips the if-condition check; otherwise a false condition returns
            // null and no copy is made.
            if (!reuse && !DXRecyclerTemplateUtil.getIfValue(item, itemRuntimeContext)) {
                return null;
            }

            // The copy is built from the prepared context and then given the span, which may be
            // null, and the recycler as its parent.
            DXTemplateWidgetNode itemTemplate = (DXTemplateWidgetNode) ((DXTemplateWidgetNode) item).deepCopyChildNode(itemRuntimeContext);
            itemTemplate.setSpan(span);

            itemTemplate.setParentWidget(recyclerLayout);

            DXRecyclerTemplateUtil.processTemplateProperties(itemTemplate, 0);


            return itemTemplate;
        }

        return null;
    }

    @Override
    public int getHeader() {
        return header;
    }

    /**
     * Any positive index maps to 1 and zero or a negative value maps to 0, so setHeader(3) behaves
     * like setHeader(1).
     */
    public void setHeader(int index) {
        if (index > 0) {
            header = 1;
        } else {
            header = 0;
        }
    }
}
