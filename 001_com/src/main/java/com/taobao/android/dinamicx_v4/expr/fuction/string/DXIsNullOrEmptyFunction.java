/*
 * Expression function that returns true when the receiver is missing, null, or has an empty string
 * value, and false otherwise.
 */
package com.taobao.android.dinamicx_v4.expr.fuction.string;

import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.expr_v2.DXExprFunctionError;
import com.taobao.android.dxv4common.model.variable.DXExpressionVar;
import com.taobao.android.dxv4common.v4protocol.AbsDXV4Function;

import java.util.Map;

/**
 * isNullOrEmpty
 * <p>
 *
 * expression:
 * 'null'.isNullOrEmpty()
 *
 * result: false
 */

public class DXIsNullOrEmptyFunction extends AbsDXV4Function {

  @Override
  public String getDxFunctionName() {
    return "isNullOrEmpty";
  }

  @Override
  public DXExpressionVar execute(
      DXRuntimeContext dxRuntimeContext, DXExpressionVar var, int position, DXExpressionVar[] args, Map attachments) throws DXExprFunctionError {
    // The argument count is not checked; only a null args array counts as empty input.
    if (args == null || var == null || var.isNull()) {
      return DXExpressionVar.ofBool(true);
    }
    String string = var.getString();
    // Only zero length counts as empty, so whitespace-only strings and the text 'null' both give
    // false.
    if (string == null || string.isEmpty()) {
      return DXExpressionVar.ofBool(true);
    }
    return DXExpressionVar.ofBool(false);
  }
}
