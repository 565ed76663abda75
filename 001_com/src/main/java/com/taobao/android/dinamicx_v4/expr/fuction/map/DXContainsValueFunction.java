/*
 * Implements containsValue, which checks whether any entry of the source map has a value equal to
 * the raw value of the single argument.
 */
package com.taobao.android.dinamicx_v4.expr.fuction.map;

import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.expr_v2.DXExprFunctionError;
import com.taobao.android.dxv4common.model.variable.DXExpressionVar;
import com.taobao.android.dxv4common.v4protocol.AbsDXV4Function;

import java.util.Map;

public class DXContainsValueFunction extends AbsDXV4Function {
    @Override
    public String getDxFunctionName() {
        return "containsValue";
    }

    @Override
    public DXExpressionVar execute(DXRuntimeContext context, final DXExpressionVar source, int action, final DXExpressionVar[] params, Map ast) throws DXExprFunctionError {
        // A call missing its source, or with any argument count other than one, answers false
        // rather than failing.
        if (params == null || params.length != 1 || source == null) {
            return DXExpressionVar.ofBool(false);
        }

        try {
            DXExpressionVar value = params[0];

            // Equality is decided by the map's own containsValue. Any exception is rethrown as
            // DXExprFunctionError.
            return DXExpressionVar.ofBool(source.getMap().containsValue(value.getValue()));
        } catch (Exception e) {
            throw new DXExprFunctionError(e);
        }
    }
}
