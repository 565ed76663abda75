/*
 * Runs the same path lookup as the data function, but starting from the context's sub data instead
 * of its main data.
 */
package com.taobao.android.dinamicx_v4.expr.fuction.data;

import com.taobao.android.dinamicx.DXRuntimeContext;

public class DXSubDataFunction extends DXDataFunction {
    @Override
    public String getDxFunctionName() {
        return "subdata";
    }

    @Override
    public Object getOriginData(DXRuntimeContext dxRuntimeContext) {
        return dxRuntimeContext.getSubData();
    }
}
