/*
 * Stores a property's type code, expression index and related responsive variable names exactly as
 * given at construction, and exposes them only through getters. The names list is kept by
 * reference, not copied, so later changes to that list by its builder show through
 * getRelationResponsiveName.
 */
package com.taobao.android.dxv4common.model.node;

import java.util.List;

public class DXDynamicProperty implements IDXDynamicProperty {
    /**
     * 属性类型
     */
    private short propertyType;
    /**
     * 表达式Index
     */
    private int exprIndex;
    /**
     * 响应式变量名称
     */
    private List<String> relationResponsiveName;

    public DXDynamicProperty(short propertyType, int exprIndex, List<String> relationResponsiveName) {
        this.propertyType = propertyType;
        this.exprIndex = exprIndex;
        this.relationResponsiveName = relationResponsiveName;
    }

    @Override
    public short getPropertyType() {
        return propertyType;
    }

    @Override
    public int getExprIndex() {
        return exprIndex;
    }

    @Override
    public List<String> getRelationResponsiveName() {
        return relationResponsiveName;
    }
}
