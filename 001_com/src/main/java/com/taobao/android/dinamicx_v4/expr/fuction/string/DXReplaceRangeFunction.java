/*
 * Expression function that replaces the chars between a start index (inclusive) and an end index
 * (exclusive) of the receiver's string form with a given string.
 */
package com.taobao.android.dinamicx_v4.expr.fuction.string;

import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.expr_v2.DXExprFunctionError;
import com.taobao.android.dxv4common.model.variable.DXExpressionVar;
import com.taobao.android.dxv4common.v4protocol.AbsDXV4Function;

import java.util.Map;

/**
 * replaceRange
 * <p>
 *
 * expression:
 * 'the cat dog'.replaceRange(8, 11, 'car')
 *
 * result: 'the cat car'
 *
 */

public class DXReplaceRangeFunction extends AbsDXV4Function {

  @Override
  public String getDxFunctionName() {
    return "replaceRange";
  }

  @Override
  public DXExpressionVar execute(
      DXRuntimeContext dxRuntimeContext, DXExpressionVar var, int position, DXExpressionVar[] args, Map attachments) throws DXExprFunctionError {
    // Exactly three arguments are required: start, end and the replacement; anything else, or a
    // missing receiver, gives null.
    if (args == null || args.length != 3 || var == null) {
      return DXExpressionVar.ofNull();
    }
    try {
      String url = var.toString();
      int startIndex = args[0].getInt();
      int endIndex = args[1].getInt();
      String value = args[2].getString();
      // An end before the start is rejected explicitly; equal indexes insert the value without
      // removing anything.
      if (endIndex < startIndex) {
        throw new DXExprFunctionError("End index (" + endIndex + ") is less than start index (" + startIndex + ").");
      }
      StringBuilder sb = new StringBuilder();
      // For 'the cat dog' with 8 and 11: prefix 'the cat ', then 'car', then the empty rest from
      // 11, giving 'the cat car'. Indexes outside 0..length make substring throw, which becomes an
      // expression error.
      sb.append(url.substring(0, startIndex))
          .append(value)
          .append(url.substring(endIndex));
      return DXExpressionVar.ofString(sb.toString());
    } catch (Exception e) {
      throw new DXExprFunctionError(e);
    }
  }
}
