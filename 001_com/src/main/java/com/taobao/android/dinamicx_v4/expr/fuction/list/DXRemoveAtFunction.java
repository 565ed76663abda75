/*
 * Implements removeAt, which removes from the source list the entry selected by the index in the
 * single argument and hands that entry back. The list is changed in place.
 */
package com.taobao.android.dinamicx_v4.expr.fuction.list;

import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.expr_v2.DXExprFunctionError;
import com.taobao.android.dxv4common.model.variable.DXExpressionVar;
import com.taobao.android.dxv4common.v4protocol.AbsDXV4Function;

import java.util.Map;

public class DXRemoveAtFunction extends AbsDXV4Function {
    @Override
    public String getDxFunctionName() {
        return "removeAt";
    }

    @Override
    public DXExpressionVar execute(DXRuntimeContext context, final DXExpressionVar source, int action, final DXExpressionVar[] params, Map ast) throws DXExprFunctionError {

        // A call with no source, or with other than exactly one argument, returns the null
        // variable and leaves the list untouched.
        if (params == null || params.length != 1 || source == null) {
            return DXExpressionVar.ofNull();
        }

        try {
            DXExpressionVar index = params[0];

            // Any exception raised by the removal, such as for an index outside the list, is
            // rethrown as DXExprFunctionError.
            Object var = source.getArray().remove(index.getInt());

            // A removed null element comes back as the null variable, the same as a malformed
            // call. Any other element is wrapped as a Java object.
            if (var == null) {
                return DXExpressionVar.ofNull();
            } else {
                return DXExpressionVar.ofJavaObject(var);
            }
        } catch (Exception e) {
            throw new DXExprFunctionError(e);
        }
    }
}
