/*
 * Implements containsKey, which reports whether the source map holds the key given as the single
 * argument.
 */
package com.taobao.android.dinamicx_v4.expr.fuction.map;

import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.expr_v2.DXExprFunctionError;
import com.taobao.android.dxv4common.model.variable.DXExpressionVar;
import com.taobao.android.dxv4common.v4protocol.AbsDXV4Function;

import java.util.Map;

public class DXContainsKeyFunction extends AbsDXV4Function {
    @Override
    public String getDxFunctionName() {
        return "containsKey";
    }

    @Override
    public DXExpressionVar execute(DXRuntimeContext context, final DXExpressionVar source, int action, final DXExpressionVar[] params, Map ast) throws DXExprFunctionError {
        // Without a source, or with other than exactly one argument, the answer is false and no
        // lookup is made.
        if (params == null || params.length != 1 || source == null) {
            return DXExpressionVar.ofBool(false);
        }

        try {
            DXExpressionVar key = params[0];

            // The key is read through getString, so the lookup uses that string form of the
            // argument. Exceptions become DXExprFunctionError.
            return DXExpressionVar.ofBool(source.getMap().containsKey(key.getString()));
        } catch (Exception e) {
            throw new DXExprFunctionError(e);
        }
    }
}
