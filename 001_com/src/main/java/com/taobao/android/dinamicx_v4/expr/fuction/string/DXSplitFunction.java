/*
 * Expression function that splits the receiver string on a separator argument and returns the
 * pieces as a JSON array.
 */
package com.taobao.android.dinamicx_v4.expr.fuction.string;

import com.alibaba.fastjson.JSONArray;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.expr_v2.DXExprFunctionError;
import com.taobao.android.dxv4common.model.variable.DXExpressionVar;
import com.taobao.android.dxv4common.v4protocol.AbsDXV4Function;

import java.util.Collections;
import java.util.Map;

/**
 * split
 * <p>
 *
 * expression:
 * '你好,中国'.split(',')
 *
 * result: ['你好', '中国']
 *
 */

public class DXSplitFunction extends AbsDXV4Function {

  @Override
  public String getDxFunctionName() {
    return "split";
  }

  @Override
  public DXExpressionVar execute(
      DXRuntimeContext dxRuntimeContext, DXExpressionVar var, int position, DXExpressionVar[] args, Map attachments) throws DXExprFunctionError {
    // A wrong argument count or a missing receiver gives null.
    if (args == null || args.length != 1 || var == null) {
      return DXExpressionVar.ofNull();
    }
    try {
      String url = var.getString();
      String def = args[0].getString();

      JSONArray jsonArray = new JSONArray();
      // String.split treats the separator as a regular expression, so chars such as '.' or '|'
      // must be escaped in the expression; trailing empty pieces are dropped, so 'a,b,' gives
      // ['a', 'b']. '你好,中国' with ',' gives ['你好', '中国'].
      Collections.addAll(jsonArray, url.split(def));
      return DXExpressionVar.ofArray(jsonArray);
    } catch (Exception e) {
      throw new DXExprFunctionError(e);
    }
  }
}
