/*
 * Turns an alternating key/value argument list into a map {type: "tween", params: {...}} that
 * describes a repeated animation. Ordinary pairs are copied into params. A pair whose key is
 * "animation" and whose value is a tween map is merged instead, so that tween's params become part
 * of this one. DXInfiniteRepeatableFunction takes this output and rewrites its iterations entry.
 */
package com.taobao.android.dinamicx_v4.expr.fuction.animation;

import com.alibaba.fastjson.JSONObject;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.expr_v2.DXExprFunctionError;
import com.taobao.android.dinamicx.util.JSONUtils;
import com.taobao.android.dxv4common.model.variable.DXExpressionVar;
import com.taobao.android.dxv4common.v4protocol.AbsDXV4Function;

import java.util.Map;

/*
 * 可指定次数重复
 */
public class DXRepeatableFunction extends AbsDXV4Function {
    @Override
    public String getDxFunctionName() {
        return "repeatable";
    }

    @Override
    public DXExpressionVar execute(DXRuntimeContext dxRuntimeContext, DXExpressionVar dxExpressionVar, int i, DXExpressionVar[] dxExpressionVars, Map<String, Object> map) throws DXExprFunctionError {
        JSONObject result = new JSONObject();
        //加上tween是为了标记，在调用的地方可以根据该参数类型来调用来决定是否初始化动画
        JSONObject params = new JSONObject();
        result.put("type", "tween");
        result.put("params", params);

        // With no arguments the result is still a tween map with empty params; it is wrapped as a
        // map here, as in the other return.
        if (dxExpressionVars == null || dxExpressionVars.length == 0) {
            return DXExpressionVar.ofMap(result);
        }

        // Arguments are read two at a time, key at the even index and value at the odd one, so
        // ("duration", 300, "iterations", 2) gives params {duration: 300, iterations: 2}.
        for (int keyIndex = 0; keyIndex < dxExpressionVars.length; keyIndex+=2) {
            final int paramsIndex = keyIndex+1;
            // An odd trailing argument has no value and is dropped.
            if (paramsIndex>=dxExpressionVars.length){
                break;
            }
            String key = dxExpressionVars[keyIndex].convertToString();
            // animation 单独处理一下，将其params对应的值放到repeatable里面
            if ("animation".equals(key) && dxExpressionVars[paramsIndex].isMap()){
                JSONObject animationMap = dxExpressionVars[paramsIndex].getMap();
                // An animation map whose type is not "tween", such as a spring map, adds nothing
                // to params.
                String type = JSONUtils.getString("type",animationMap,null);
                if ("tween".equals(type)){
                    JSONObject inputParams = JSONUtils.getJSONObject("params",animationMap,null);
                    if (inputParams!=null){
                        // putAll overwrites keys set by earlier pairs, and later pairs overwrite
                        // these in turn, so argument order decides which value wins.
                        params.putAll(inputParams);
                    }
                }
            }else {
                // An "animation" key whose value is not a map lands here and is stored as a plain
                // value, and a repeated key keeps its last value.
                params.put(key,dxExpressionVars[paramsIndex].getValue());
            }
        }
        return DXExpressionVar.ofMap(result);
    }
}
