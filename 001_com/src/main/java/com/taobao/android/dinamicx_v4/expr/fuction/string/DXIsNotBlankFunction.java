package com.taobao.android.dinamicx_v4.expr.fuction.string;

import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.expr_v2.DXExprFunctionError;
import com.taobao.android.dxv4common.model.variable.DXExpressionVar;
import com.taobao.android.dxv4common.v4protocol.AbsDXV4Function;

import java.util.Map;

/**
 * isNotBlank
 * <p>
 *
 * expression:
 * f0.isNotBlank()
 * f0 示例值如下：
 * f0: ''                     // result: false
 * f0: '     '                // result: false
 * f0: ' ft  '                // result: true
 * f0: 'null'                 // result: true
 * f0: null                   // result: false
 * f0: 123.456                // result: true
 * f0: [] // 空数组             // result: true
 * f0: [1,2,3]                // result: true
 * f0: {} // 空字典             // result: true
 * f0: {"name": "张三", "age": 20}  // result: true
 *
 */

public class DXIsNotBlankFunction extends AbsDXV4Function {

  @Override
  public String getDxFunctionName() {
    return "isNotBlank";
  }

  @Override
  public DXExpressionVar execute(
      DXRuntimeContext dxRuntimeContext, DXExpressionVar var, int position, DXExpressionVar[] args, Map attachments) throws DXExprFunctionError {
    // Only a null receiver gives false here; a null value wrapped in a variable goes on to
    // getString and its result decides.
    if (args == null || var == null) {
      return DXExpressionVar.ofBool(false);
    }
    try {
      // trim removes chars up to U+0020, so a string of spaces or tabs counts as blank. Arrays and
      // maps are judged by their string form, which is never empty, so [] is true.
      return DXExpressionVar.ofBool(var.getString().trim().length() != 0);
    } catch (Exception e) {
      throw new DXExprFunctionError(e);
    }
  }
}
