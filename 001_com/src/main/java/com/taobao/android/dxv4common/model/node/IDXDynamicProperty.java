/*
 * Read-only view of a dynamic property: its type code, expression index and linked responsive
 * variable names.
 */
package com.taobao.android.dxv4common.model.node;

import java.util.List;

public interface IDXDynamicProperty {
    /**
     * 属性类型
     */
    short getPropertyType();
    /**
     * 获取表达式Index
     */
    int getExprIndex();
    /**
     * 响应式变量名称
     */
    List<String> getRelationResponsiveName();
}
