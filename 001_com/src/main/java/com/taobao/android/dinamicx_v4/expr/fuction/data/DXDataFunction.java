/*
 * Looks up a value in the render context's data by a path such as "a.b[0].c". getOriginData
 * supplies the root object, and DXSubDataFunction reuses the same walk by returning the sub data
 * instead. The path is split into tokens, and each token steps one level down: into a Map by key
 * or into a List by numeric index.
 */
package com.taobao.android.dinamicx_v4.expr.fuction.data;

import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.expr_v2.DXExprFunctionError;
import com.taobao.android.dxv4common.model.variable.DXExpressionVar;
import com.taobao.android.dxv4common.v4protocol.AbsDXV4Function;

import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/*
 * 查找数据函数
 */
public class DXDataFunction extends AbsDXV4Function {

    @Override
    public String getDxFunctionName() {
        return "data";
    }

    @Override
    public DXExpressionVar execute(DXRuntimeContext dxRuntimeContext, DXExpressionVar dxExpressionVar, int i, DXExpressionVar[] dxExpressionVars, Map<String, Object> map) throws DXExprFunctionError {
        Object object = getOriginData(dxRuntimeContext);
        // When i is not 1 and a root exists, the whole root is returned and no path is read; only
        // i equal to 1, or a null root, goes on to the path walk.
        if (i!=1 && object!=null){
            return DXExpressionVar.ofJavaObject(object);
        }
        // 按路径（. 或 [] 分隔）逐级查找数据
        String key = String.valueOf(dxExpressionVars[0]);
        // Space, dot and brackets all act as separators and are dropped, so "list[2].name" yields
        // the tokens list, 2 and name.
        StringTokenizer st = new StringTokenizer(key, " .[]",
                false);
        try{
            while(st.hasMoreElements()){
                String token = st.nextToken();
                // A token that meets a value which is neither Map nor List leaves that value as it
                // is, so extra tokens past a scalar still return the scalar.
                if(object instanceof Map){
                    object = ((Map) object).get(token);
                }else if (object instanceof List){
                    // A non-numeric or out-of-range index throws here, and the catch below
                    // rethrows it as DXExprFunctionError.
                    object = ((List<?>) object).get(Integer.parseInt(token));
                }
            }
            // A missing key, or a null root, ends as a null value result.
            if (object==null){
                return DXExpressionVar.ofNull();
            }
            return DXExpressionVar.ofJavaObject(object);
        }catch (Exception e){
            throw new DXExprFunctionError(e);
        }
    }

    /**
     * 获取原始数据
     */
    public Object getOriginData(DXRuntimeContext dxRuntimeContext){
        return dxRuntimeContext.getData();
    }
}
