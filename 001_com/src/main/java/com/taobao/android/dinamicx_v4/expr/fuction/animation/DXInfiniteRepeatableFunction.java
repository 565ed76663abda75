/*
 * Reuses the repeatable function's parsing, then forces the iterations entry of the resulting
 * params to -1, the value the class comment ties to endless looping, whatever count the caller
 * passed.
 */
package com.taobao.android.dinamicx_v4.expr.fuction.animation;

import com.alibaba.fastjson.JSONObject;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.expr_v2.DXExprFunctionError;
import com.taobao.android.dxv4common.model.variable.DXExpressionVar;

import java.util.Map;

/*
 * 无限循环
 */
public class DXInfiniteRepeatableFunction extends DXRepeatableFunction{
    @Override
    public String getDxFunctionName() {
        return "infiniteRepeatable";
    }

    @Override
    public DXExpressionVar execute(DXRuntimeContext dxRuntimeContext, DXExpressionVar dxExpressionVar, int i, DXExpressionVar[] dxExpressionVars, Map<String, Object> map) throws DXExprFunctionError {
        DXExpressionVar dxExpressionVar1 = super.execute(dxRuntimeContext, dxExpressionVar, i, dxExpressionVars, map);
        // A null or non-map result from the parent is passed through unchanged.
        if (dxExpressionVar1==null || !dxExpressionVar1.isMap()){
            return dxExpressionVar1;
        }

        JSONObject jsonObject = dxExpressionVar1.getMap();
        JSONObject params = jsonObject.getJSONObject("params");
        if (params!=null){
            // This is written after the parent has copied every argument, so it replaces an
            // iterations value given as a pair or merged from an animation argument.
            params.put("iterations", -1);
        }
        return dxExpressionVar1;
    }
}
