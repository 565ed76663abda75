/*
 * Holds the state a render pass needs: root size specs, business type, render type, builder and
 * parser tables, user context, tracing span and performance data. It also keeps weak references to
 * the root view, Android context, event handlers, event center, render pipelines and notification
 * center. The constructor takes the business type from the engine config. cloneContextBase makes a
 * shallow copy in which every field refers to the same objects as the source.
 */
package com.taobao.android.dinamicx;

import android.content.Context;

import com.taobao.analysis.v3.FalcoContainerSpan;
import com.taobao.android.dinamicx.expression.parser.IDXDataParser;
import com.taobao.android.dinamicx.model.DXLongSparseArray;
import com.taobao.android.dinamicx.notification.DXNotificationCenter;
import com.taobao.android.dinamicx.widget.IDXBuilderWidgetNode;
import com.taobao.android.dinamicx.widget.event.DXControlEventCenter;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * @description DXRuntimeContextBase 运行时解释引擎所需要的数据结构与运行时状态数据
 */
public class DXRuntimeContextBase {

    /**
     * 引擎上下文对象
     */
    protected DXEngineContext engineContext;

    /**
     * 渲染时的宽高限制
     */
    int rootHeightSpec;
    int rootWidthSpec;
    String bizType;

    /**
     * 渲染的根view
     */
    WeakReference<DXRootView> rootViewWeakReference;

    /**
     * 用于渲染布局的 Build
     */
    DXLongSparseArray<IDXBuilderWidgetNode> widgetNodeMap;

    /**
     * 用于解析数据的 Parser
     */
    DXLongSparseArray<IDXDataParser> parserMap;

    /**
     * 事件解析 Map
     */
    WeakReference<DXLongSparseArray<IDXEventHandler>> eventHandlerMapWeakReference;

    /**
     * 上下文对象
     */
    WeakReference<Context> contextWeakReference;

    /**
     * 事件处理中心
     */
    WeakReference<DXControlEventCenter> dxControlEventCenterWeakReference;

    /**
     * Both pipelines are held weakly, so a context never keeps either one alive, and both are
     * carried into clones.
     */
    WeakReference<DXButterV35RenderPipeline> dxButterV35RenderPipelineWeakReference;

    WeakReference<DXRenderPipeline> dxRenderPipelineWeakReference;

    WeakReference<DXNotificationCenter> dxNotificationCenterWeakReference;

    /**
     * 渲染类型
     */
    int renderType;

    @Deprecated
    protected Object dxUserContext;

    protected DXUserContext userContext;

    FalcoContainerSpan openTracerSpan;

    /**
     * 性能监控埋点数据
     */
    Map<String,String> dxPerformTrackerData;

    /**
     * engineContext must not be null because getConfig is called on it; if the config is null,
     * bizType stays null.
     */
    public DXRuntimeContextBase(DXEngineContext engineContext) {
        this.engineContext = engineContext;
        DXEngineConfig config = engineContext.getConfig();
        if (config != null) {
            bizType = config.getBizType();
        }
    }

    public DXRuntimeContextBase cloneContextBase() {
        DXRuntimeContextBase dxRuntimeContext = new DXRuntimeContextBase(engineContext);

        // From here the clone gets the source's values; maps and weak references are the same
        // instances, so a builder added to widgetNodeMap through one context is seen through the
        // other.
        dxRuntimeContext.rootHeightSpec = rootHeightSpec;

        dxRuntimeContext.rootWidthSpec = rootWidthSpec;

        dxRuntimeContext.renderType = renderType;

        // This overwrites the bizType the constructor just read from the config, so the clone
        // keeps the source's value even when the config is null or reports another type.
        dxRuntimeContext.bizType = bizType;

        /**
         * 用于渲染布局的 Build
         */
        dxRuntimeContext.widgetNodeMap = widgetNodeMap;

        /**
         * 用于解析数据的 Parser
         */
        dxRuntimeContext.parserMap = parserMap;

        /**
         * 事件解析 Map
         */
        dxRuntimeContext.eventHandlerMapWeakReference = eventHandlerMapWeakReference;

        dxRuntimeContext.contextWeakReference = contextWeakReference;

        /**
         * 事件处理中心
         */
        dxRuntimeContext.dxControlEventCenterWeakReference = dxControlEventCenterWeakReference;
        dxRuntimeContext.dxButterV35RenderPipelineWeakReference = dxButterV35RenderPipelineWeakReference;
        dxRuntimeContext.dxRenderPipelineWeakReference = dxRenderPipelineWeakReference;

        dxRuntimeContext.dxNotificationCenterWeakReference = dxNotificationCenterWeakReference;
        dxRuntimeContext.dxUserContext = dxUserContext;
        dxRuntimeContext.userContext = userContext;

        dxRuntimeContext.openTracerSpan = openTracerSpan;



        // The tracking map is shared, so data recorded through the clone also lands in the
        // source's map.
        dxRuntimeContext.dxPerformTrackerData =dxPerformTrackerData;

        dxRuntimeContext.rootViewWeakReference = rootViewWeakReference;

        return dxRuntimeContext;
    }
}
