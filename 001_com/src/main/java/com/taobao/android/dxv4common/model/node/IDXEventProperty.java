/*
 * Contract for a node event: indexes of the name and argument expressions, a method name, a type
 * code, and executeEvent, which runs an event against a runtime context and reports a boolean.
 */
package com.taobao.android.dxv4common.model.node;

import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.event.DXEvent;

public interface IDXEventProperty {
    /**
     * 获取事件名称的表达式Index
     */
    long getEventNameExprIndex();
    /**
     * 获取参数的表达式
     */
    int getEventArgsExprIndex();
    /**
     * 获取方法名称
     */
    String getMethodName();

    /**
     * 事件回调接口
     * @param event 事件参数
     * @param dxRuntimeContext 上下文
     */
    boolean executeEvent(DXEvent event, DXRuntimeContext dxRuntimeContext);

    /**
     * 返回事件类型
     */
    byte getEventType();
}
