/*
 * Serializes a map or an array to a JSON string. When iterVar carries a value, its type code picks
 * the map branch or the array branch; otherwise the first argument is used, and only Map or List
 * values are serialized there. All other input yields either a null value or a
 * DXExprFunctionError.
 */
package com.taobao.android.dinamicx_v4.expr.fuction.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.expr_v2.DXExprFunctionError;
import com.taobao.android.dxv4common.model.variable.DXExpressionVar;
import com.taobao.android.dxv4common.v4protocol.AbsDXV4Function;

import java.util.List;
import java.util.Map;

public class DXToJSONStringFunction extends AbsDXV4Function {

    @Override
    public String getDxFunctionName() {
        return "toJSONString";
    }

    @Override
    public DXExpressionVar execute(DXRuntimeContext dxRuntimeContext, DXExpressionVar iterVar, int index, DXExpressionVar[] dxExpressionVars, Map<String, Object> flagDataMap) throws DXExprFunctionError {
        // The argument branch runs only when iterVar is absent or holds null; an iterVar with a
        // value never looks at the arguments.
        if (iterVar == null || iterVar.isNull()) {
            if (dxExpressionVars==null || dxExpressionVars.length==0){
                return DXExpressionVar.ofNull();
            }
            Object param = dxExpressionVars[0].getValue();
            // Any other value, such as a string or a number, gives a null value instead of its
            // JSON text.
            if (!(param instanceof Map) && !(param instanceof List)){
                return DXExpressionVar.ofNull();
            }
            return DXExpressionVar.ofString(JSON.toJSONString(param));
        }
        try {
            int type = iterVar.getType();
            // 7: map 类型, 6: array 类型
            switch (type){
                case 7: {
                    JSONObject jsonObject = iterVar.getMap();
                    return DXExpressionVar.ofString(jsonObject.toJSONString());
                }
                case 6: {
                    JSONArray jsonArray = iterVar.getArray();
                    return DXExpressionVar.ofString(jsonArray.toJSONString());
                }
                default:
                    // Any other type code, such as that of a string iterVar, raises an error here,
                    // which the catch below wraps in a new DXExprFunctionError.
                    throw new DXExprFunctionError("type has not toJSONString func type:"+type);
            }
        } catch (Exception e) {
            throw new DXExprFunctionError(e);
        }
    }
}
