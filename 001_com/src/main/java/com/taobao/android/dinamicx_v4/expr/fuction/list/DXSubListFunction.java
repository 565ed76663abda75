/*
 * Implements subList, which takes the source list's elements from the first argument's index,
 * inclusive, up to the second argument's index, exclusive. It returns them in a new JSONArray as a
 * Java-object variable.
 */
package com.taobao.android.dinamicx_v4.expr.fuction.list;

import com.alibaba.fastjson.JSONArray;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.expr_v2.DXExprFunctionError;
import com.taobao.android.dxv4common.model.variable.DXExpressionVar;
import com.taobao.android.dxv4common.v4protocol.AbsDXV4Function;

import java.util.Map;

public class DXSubListFunction extends AbsDXV4Function {
    @Override
    public String getDxFunctionName() {
        return "subList";
    }

    @Override
    public DXExpressionVar execute(DXRuntimeContext context, final DXExpressionVar source, int action, final DXExpressionVar[] params, Map ast) throws DXExprFunctionError {
        // Exactly two arguments and a source are required. Otherwise the result is the null
        // variable.
        if (params == null || params.length != 2 || source == null) {
            return DXExpressionVar.ofNull();
        }

        try {
            DXExpressionVar fromIndex = params[0];
            DXExpressionVar toIndex = params[1];

            // For [a, b, c, d] with 1 and 3, the result is [b, c]. Bounds outside the list, or a
            // start past the end index, throw, and the exception is rethrown as
            // DXExprFunctionError.
            return DXExpressionVar.ofJavaObject(new JSONArray(source.getArray().subList(fromIndex.getInt(), toIndex.getInt())));
        } catch (Exception e) {
            throw new DXExprFunctionError(e);
        }
    }
}
