package com.taobao.android.dxv4common.model.variable;

import com.taobao.android.dxv4common.model.variable.annotation.DXAnnotationInfo;

import java.util.List;

/**
 * DX变量所需属性信息
 * <p>
 * 涉及动画、响应式等
 */
public class DXVariableAttribute {
    // 变量名索引
    int nameIndex;
    // 变量分类
    byte variableKind = 1;
    // 变量值类型
    short variableValueType;
    // 响应式数据
    DXVariableInfo.DXResponsiveInfo dxResponsiveInfo;
    // 注解信息
    List<DXAnnotationInfo> dxAnnotationInfoList;
    // 动画数据
    List<DXVariableInfo.DXAnimationInfo> dxAnimationInfoList;
}
