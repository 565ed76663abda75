/*
 * Expression function that counts how many bytes the receiver string takes when encoded as GBK.
 */
package com.taobao.android.dinamicx_v4.expr.fuction.string;

import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.expr_v2.DXExprFunctionError;
import com.taobao.android.dxv4common.model.variable.DXExpressionVar;
import com.taobao.android.dxv4common.v4protocol.AbsDXV4Function;

import java.util.Map;

/**
 * asciiLength
 * <p>
 *
 * expression:
 * '你好'.asciiLength()
 *
 * result: 4
 * note: 按 gbk 编码计算字节数
 */
public class DXAsciiLengthFunction extends AbsDXV4Function {
  @Override
  public String getDxFunctionName() {
    return "asciiLength";
  }

  @Override
  public DXExpressionVar execute(
      DXRuntimeContext dxRuntimeContext, DXExpressionVar var, int position, DXExpressionVar[] args, Map attachments) throws DXExprFunctionError {
    // Non-string receivers give 0 instead of an error; the argument count is not checked.
    if (args == null || var == null || !var.isString()) {
      return DXExpressionVar.ofInt(0);
    }
    try {
      String string = var.getString();
      // In GBK each ASCII char takes one byte and each common Chinese char takes two, so '你好'
      // gives 2 × 2 = 4; an unsupported charset surfaces as an expression error.
      return DXExpressionVar.ofInt(string.getBytes("gbk").length);
    } catch (Exception e) {
      throw new DXExprFunctionError(e);
    }
  }
}
