/*
 * Describes one sticker and builds its cover and origin file paths under the manager's expression
 * directory from the packageCode set after construction.
 */
package com.tmall.campus.ui.expression.bean

import androidx.annotation.Keep
import com.tmall.campus.ui.expression.ExpressionManager
import java.io.Serializable

@Keep
data class Expression(
    val cover: String?,
    val name: String?,
    val origin: String?
) : Serializable {
    var packageCode: String? = null
    /**
     * A null packageCode falls back to the default folder, so cover a.png resolves to
     * expressionPath/default/a.png.
     */
    val coverPath: String
        get() = ExpressionManager.expressionPath + "/${packageCode ?: "default"}/$cover"
    val originPath: String
        get() = ExpressionManager.expressionPath + "/${packageCode ?: "default"}/$origin"
}
