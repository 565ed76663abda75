/*
 * Filters invisible text through ExpressionManager, then replaces the editor's text with the
 * result.
 */
package com.tmall.common.community

import com.tmall.campus.ui.expression.ExpressionManager

fun MessageEditText.setExpressionText(text: CharSequence?) {
    val value = ExpressionManager.filterInvisibleText(text)
    ExpressionManager.replaceText(editText, value)
}
