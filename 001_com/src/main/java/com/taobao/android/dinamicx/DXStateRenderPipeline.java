/*
 * Runs a widget render through a pipeline flow and supplies a root view when none is given. The
 * nine-argument render records crash context, packs its stage range and measure specs into render
 * options, and passes them to the options-based render. That render picks a starting stage, loads
 * the flow's shared fields and runs the flow. When a config switch is on, the starting stage may
 * come from a template node's first child.
 */
package com.taobao.android.dinamicx;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taobao.android.dinamicx.config.DXConfigCenter;
import com.taobao.android.dinamicx.monitor.DXPerformBaselineUtil;
import com.taobao.android.dinamicx.monitor.DXTraceUtil;
import com.taobao.android.dinamicx.util.DXCrashUtil;
import com.taobao.android.dinamicx.view.DXNativeFrameLayout;
import com.taobao.android.dinamicx.view.DXRootNativeFrameLayout;
import com.taobao.android.dinamicx.widget.DXAbsContainerBaseLayout;
import com.taobao.android.dinamicx.widget.DXTemplateWidgetNode;
import com.taobao.android.dinamicx.widget.DXWidgetNode;

public class DXStateRenderPipeline extends DXRenderPipelineBase {
    /**
     * Chooses which frame layout createDefaultRootView builds; the shorter constructor sets it to
     * false.
     */
    private final boolean isDefaultCreateRootView;


    public DXStateRenderPipeline(@NonNull DXEngineContext engineContext, int renderPipelineType, String renderPipelineName) {
        this(engineContext,renderPipelineType,renderPipelineName,false);
    }
    public DXStateRenderPipeline(@NonNull DXEngineContext engineContext, int renderPipelineType, String renderPipelineName, boolean isDefaultCreateRootView) {
        super(engineContext, renderPipelineType, renderPipelineName);
        // Every render call rewrites the fields of this single flow, so all calls on one pipeline
        // share its state.
        setPipelineFlow(new DXStateRenderPipelineSimpleFlow());
        this.isDefaultCreateRootView = isDefaultCreateRootView;
    }

    /**
     * @param templateNode 目标根节点
     * @param flatternTemplateNode 对应的平铺布局节点
     * @param parent 根布局，为空时创建默认根布局
     * @param data 数据上下文
     * @param toStageIndex 需要运行到的阶段
     * @return 根布局
     */
    public View renderWidgetNode(DXWidgetNode templateNode, DXWidgetNode flatternTemplateNode, View parent, DXRuntimeContext data, int bindBaseIndex, int toStageIndex, int widthMeasureSpec, int heightMeasureSpec, int renderType) {
        // Crash info is reset only when both the runtime context and its template item exist;
        // otherwise the earlier values stay.
        if (data != null && data.getDxTemplateItem() != null) {
            DXCrashUtil.resetInfo(data.getDxTemplateItem().getName(),data.getDxTemplateItem().getVersion(),data.getBizType(),Thread.currentThread().getName(),"simple");
        }
        // renderType is passed into the options so that the stage selection can honour it.
        return renderWidgetNode(templateNode, flatternTemplateNode, parent, data, new DXRenderOptions.Builder()
                .withRenderType(renderType)
                .withFromStage(bindBaseIndex)
                .withToStage(toStageIndex)
                .withWidthSpec(widthMeasureSpec)
                .withHeightSpec(heightMeasureSpec)
                .build());
    }


    public View renderWidgetNode(@Nullable  DXWidgetNode templateNode,@Nullable DXWidgetNode flatternTemplateNode, @Nullable View parent, @NonNull  DXRuntimeContext data, @NonNull DXRenderOptions renderOptions) {
        DXTraceUtil.beginSection("DX-SimplePipeline-RenderWt"," : ",templateNode.getDXRuntimeContext().getTemplateId());
        long currentTime = System.nanoTime();   //初始化性能监控
        // A null parent is replaced by a new default root, and that view is what the method
        // returns.
        if (parent == null) {
            parent = createDefaultRootView(data.getContext());
        }
        // The from-stage is passed as the excluded index, and only render type 1 sets the flag
        // that enables the template shortcut.
        int stageIndex = getPipelineStageInWidget(templateNode, renderOptions.getFromStage(),renderOptions.getRenderType() == 1);
        pipelineFlow.widthSpec = renderOptions.getWidthSpec();
        pipelineFlow.heightSpec = renderOptions.getHeightSpec();
        pipelineFlow.setRootView(parent);
        pipelineFlow.runtimeContext = data;
        pipelineFlow.widgetNode = templateNode;
        pipelineFlow.flattenWidgetNode = flatternTemplateNode;
        pipelineFlow.pipelineMode = 0;
        pipelineFlow.run(stageIndex,renderOptions.getToStage(),renderOptions);
        DXPerformBaselineUtil.trace("DX-SimplePipeline-RenderWt", System.nanoTime() - currentTime, data.getDxTemplateItem());
        DXTraceUtil.endSection();
        return parent;
    }

    public View createDefaultRootView(@NonNull Context context) {
        // True builds the root variant and false the plain native frame layout.
        return isDefaultCreateRootView ? new DXRootNativeFrameLayout(context) : new DXNativeFrameLayout(context);
    }


    public int getPipelineStageInWidget(DXWidgetNode templateNode, int excludeIndex, boolean dadact) {

        // With the config switch off, the flag and the template handling are ignored and the base
        // lookup decides.
        if(!DXConfigCenter.isOpenFixTmallTempScroll()){
            return super.getPipelineStageInWidget(templateNode,excludeIndex);
        }
        // The template path applies only to template widget nodes that sit in a container layout
        // or that the caller flagged.
        if (templateNode instanceof DXTemplateWidgetNode && (templateNode.getParentWidget() instanceof DXAbsContainerBaseLayout ||dadact)) {
            // For example, a template whose own stage is 1 and which has children takes its first
            // child's stage; with no children, or when its own stage is 2, the result is 2.
            if (templateNode.getChildrenCount() > 0 && super.getPipelineStageInWidget(templateNode, excludeIndex) != 2) {

                return super.getPipelineStageInWidget(templateNode.getChildAt(0), excludeIndex);
            } else {
                return 2;
            }
        }
        return super.getPipelineStageInWidget(templateNode, excludeIndex);
    }
}
