package com.taobao.android.dinamicx_v4.expr.fuction.list;

import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.expr_v2.DXExprFunctionError;
import com.taobao.android.dxv4common.model.variable.DXExpressionVar;
import com.taobao.android.dxv4common.v4protocol.AbsDXV4Function;

import java.util.Map;

public class DXAddFunction extends AbsDXV4Function {

    @Override
    public String getDxFunctionName() {
        return "add";
    }

    @Override
    public DXExpressionVar execute(DXRuntimeContext context, final DXExpressionVar source, int fieldId, final DXExpressionVar[] params, Map ast) throws DXExprFunctionError {
        // No arguments or no receiver yields false rather than an error.
        if (params == null || params.length <= 0 || source == null) {
            return DXExpressionVar.ofBool(false);
        }

        try {
            // Two arguments: insert the value at the given index
            if (params.length == 2) {
                DXExpressionVar index = params[0];
                DXExpressionVar value = params[1];
                // add shifts later elements right; an index equal to the size appends, and one
                // beyond the size is raised as an error.
                source.getArray().add(index.getInt(), value.getValue());
                return DXExpressionVar.ofBool(true);
            }

            DXExpressionVar element = params[0];
            // Appends to the receiver in place; a list's add returns true.
            return DXExpressionVar.ofBool(source.getArray().add(element.getValue()));
        } catch (Exception e) {
            throw new DXExprFunctionError(e);
        }
    }
}
