/*
 * Holds a List<Object> under value type 8. convertToExpressionVar casts the value back to a List
 * and passes it to ofArray. deepClone creates an empty instance and fills it through cloneContent.
 */
package com.taobao.android.dxv4common.model.variable;

import com.taobao.android.dxv4common.model.variable.result.DXVariableObjectResult;

import java.util.List;

/**
 * android List<Object>类型值
 */
public class DXListVariable extends DXVariableInfo {
    public DXListVariable() {

    }

    public DXListVariable(List<Object> value) {

        super();
        this.setVariableValueType((short) 8);
        this.variableResult = new DXVariableObjectResult(value, (short) 8);
    }

    @Override
    public DXVariableInfo deepClone() {

        DXListVariable cloneVariableInfo = new DXListVariable();

        cloneContent(cloneVariableInfo);

        return cloneVariableInfo;
    }

}
