/*
 * Implements put, which stores the second argument's value under the first argument's string key
 * in the source map and returns the value that key held before.
 */
package com.taobao.android.dinamicx_v4.expr.fuction.map;

import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.expr_v2.DXExprFunctionError;
import com.taobao.android.dxv4common.model.variable.DXExpressionVar;
import com.taobao.android.dxv4common.v4protocol.AbsDXV4Function;

import java.util.Map;

public class DXPutFunction extends AbsDXV4Function {
    @Override
    public String getDxFunctionName() {
        return "put";
    }

    @Override
    public DXExpressionVar execute(DXRuntimeContext context, final DXExpressionVar source, int action, final DXExpressionVar[] params, Map ast) throws DXExprFunctionError {
        // A call with other than two arguments, or with no source, yields the null variable
        // without touching the map.
        if (params == null || params.length != 2 || source == null) {
            return DXExpressionVar.ofNull();
        }

        try {
            DXExpressionVar key = params[0];
            DXExpressionVar value = params[1];

            // On {a: 1}, put("a", 2) leaves {a: 2} and returns 1. A key that was absent, or that
            // mapped to null, returns the null variable.
            Object object = source.getMap().put(key.getString(), value.getValue());
            if (object == null) {
                return DXExpressionVar.ofNull();
            } else {
                return DXExpressionVar.ofJavaObject(object);
            }
        } catch (Exception e) {
            throw new DXExprFunctionError(e);
        }
    }
}
