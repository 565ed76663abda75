/*
 * Implements mutableListOf, which builds a new JSONArray from the raw values of all arguments, in
 * the order given, and returns it as an array variable. The source is ignored.
 */
package com.taobao.android.dinamicx_v4.expr.fuction.list;

import com.alibaba.fastjson.JSONArray;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.expr_v2.DXExprFunctionError;
import com.taobao.android.dxv4common.model.variable.DXExpressionVar;
import com.taobao.android.dxv4common.v4protocol.AbsDXV4Function;

import java.util.Map;

public class DXMutableListOfFunction extends AbsDXV4Function {
    @Override
    public String getDxFunctionName() {
        return "mutableListOf";
    }

    @Override
    public DXExpressionVar execute(DXRuntimeContext context, final DXExpressionVar source, int action, final DXExpressionVar[] params, Map ast) throws DXExprFunctionError {
        JSONArray array = new JSONArray();
        // No arguments, or a null array, yield an empty list. For example, mutableListOf(1, "x")
        // gives [1, "x"]. Errors here are not wrapped in DXExprFunctionError because there is no
        // try block.
        if (params != null && params.length > 0) {
            for (DXExpressionVar subVar : params) {
                array.add(subVar.getValue());
            }
        }

        return DXExpressionVar.ofArray(array);
    }
}
