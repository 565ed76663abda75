/*
 * Holds a DXRuntimeContext object under value type 14, which convertToExpressionVar wraps
 * unchanged with ofJavaObject. deepClone creates an empty instance and hands it to cloneContent,
 * which copies the result through the result's own deepClone.
 */
package com.taobao.android.dxv4common.model.variable;

import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dxv4common.model.variable.result.DXVariableObjectResult;

/**
 * 该类保存 Android DXRuntimeContext DX上下文
 */
public class DXRuntimeContextVariable extends DXVariableInfo {

    public DXRuntimeContextVariable() {

    }

    public DXRuntimeContextVariable(DXRuntimeContext value) {

        super();
        this.setVariableValueType((short) 14);
        this.variableResult = new DXVariableObjectResult(value, (short) 14);
    }

    @Override
    public DXVariableInfo deepClone() {

        DXRuntimeContextVariable cloneVariableInfo = new DXRuntimeContextVariable();

        cloneContent(cloneVariableInfo);

        return cloneVariableInfo;
    }

}
