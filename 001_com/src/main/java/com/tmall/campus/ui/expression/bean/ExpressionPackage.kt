/*
 * Models a sticker package and tracks its recently used stickers, loading them lazily from
 * key-value storage and writing them back after each addition.
 */
package com.tmall.campus.ui.expression.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.JSON
import com.tmall.campus.ui.expression.ExpressionManager
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.kv.KVPreferences
import java.io.Serializable

@Keep
data class ExpressionPackage(
    val code: String?,
    val expressionList: List<Expression>?,
    val icon: String?,
    val isAlone: Boolean?,
    val name: String?
) : Serializable {
    /**
     * Builds the path from the passed code, not from this package's own code field.
     */
    fun getIconPath(code: String): String {
        return ExpressionManager.expressionPath + "/$code/$icon"
    }

    /**
     * Cached per instance and null until getRecentList first runs.
     */
    private var recentList: RecentlyList<Expression>? = null

    fun getRecentList(): RecentlyList<Expression> {
        val list = recentList
        if (list != null) return list
        val newList = ExpressionManager.getRecentlyListFromKV(code).also {
            recentList = it
        }
        return newList
    }

    fun addRecent(expression: Expression) {
        getRecentList().add(expression)
        // Saving runs asynchronously under the key recent_list_ plus code and serializes the whole
        // cached list to JSON after the in-memory add.
        AppInfo.appContext.launch {
            KVPreferences.put(
                "recent_list_" + code,
                JSON.toJSONString(recentList)
            )
        }
    }
}
